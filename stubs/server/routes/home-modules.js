// Sign up (registration with field errors, email verification, the communities open for it),
// support contact, the default membership, group details and members, the
// supporters club (locations, announcements), community posts, articles and scheduled streams
// (time check, upload, update, cancel) for the stand-in API server.
// Answers use the JSON field names the app's Gson models read; lists are paged as
// { data: [...], paginator: { num_pages, count } }.
const crypto = require('crypto');

module.exports = (api, db) => {
  const iso = ms => new Date(ms).toISOString().replace(/\.\d{3}Z$/, 'Z');
  // List values may arrive repeated or joined by commas.
  const asList = v => (v === undefined || v === null || v === '' ? [] : [].concat(v).join(',').split(',').filter(Boolean));

  const page = api.page;

  const fieldErrors = errors => api.error(400, 'Please correct the errors below.', { errors });
  const fieldError = (code, message) => [{ code, message }];

  // ---- Data -------------------------------------------------------------------------------

  db.communities.forEach(c => {
    if (c.openRegistration === undefined) c.openRegistration = true;
    if (c.appId === undefined) c.appId = null;
    if (!c.support) c.support = { email: 'support@example.com', phone_number: '+1 555 0100' };
    if (!c.location) c.location = { address: '1 Stadium Way, Springfield' };
  });
  // accountId -> verification token of accounts that still have to verify their email.
  db.emailVerifications = db.emailVerifications || {};

  // Group memberships (groups are memberships of type G), kept apart from the members' own.
  // Another route file may have made the map already, so each group is seeded on its own.
  db.groupMembers = db.groupMembers || {};
  Object.entries({ 41: [11], 42: [11], 43: [] }).forEach(([id, members]) => { if (!db.groupMembers[id]) db.groupMembers[id] = members; });
  db.groupInfo = db.groupInfo || {
    41: 'The official supporters club. Match days, travel and meetups.',
    42: 'People who help out on match days.',
    43: 'Coach trips to away matches.',
  };
  db.groupLocations = db.groupLocations || {
    41: [
      { id: 501, name: 'Stadium Bar', points: 50, is_primary: true, is_reward_available: true,
        location: { id: 511, google: { place: { data: { id: 'loc-1', place_id: 'place-1', name: 'Stadium Bar',
          formatted_address: '1 Stadium Way, Springfield', vicinity: 'Springfield' } } } } },
      { id: 502, name: 'The Red Lion', points: 20, is_primary: false, is_reward_available: false,
        location: { id: 512, google: { place: { data: { id: 'loc-2', place_id: 'place-2', name: 'The Red Lion',
          formatted_address: '12 High Street, Springfield', vicinity: 'Springfield' } } } } },
    ],
  };
  db.groupAnnouncements = db.groupAnnouncements || {
    41: [
      { id: 601, title: 'Away tickets on sale', text: { plain: 'Tickets for the next away match go on sale on Friday.' }, timestamp: Math.floor(Date.now() / 1000) - 3600, url: null },
      { id: 602, title: 'Annual meeting', text: { plain: 'The annual meeting of the club is next month.' }, timestamp: Math.floor(Date.now() / 1000) - 26 * 3600, url: null },
    ],
  };
  db.communityPosts = db.communityPosts || [
    { id: 701, title: 'Welcome', text: { plain: 'Welcome to the community app.' }, timestamp: Math.floor(Date.now() / 1000) - 7200 },
    { id: 702, title: 'Season schedule', text: { plain: 'The full season schedule is now available.' }, timestamp: Math.floor(Date.now() / 1000) - 86400 },
  ];
  db.articles = db.articles || [
    { id: 801, slug: 'season-preview', title: 'Season preview', body: '<p>Everything you need to know about the new season.</p>',
      created: iso(Date.now() - 2 * 86400 * 1000), last_updated: iso(Date.now() - 2 * 86400 * 1000), image_caption: null,
      thumbnails: null, is_published: true, is_edited: false, author: null },
  ];
  db.categories = db.categories || [
    { id: 1, name: 'Sport', type: 'G' },
    { id: 2, name: 'Social', type: 'G' },
    { id: 3, name: 'Match day', type: 'S' },
    { id: 4, name: 'Interviews', type: 'S' },
  ];
  // Streams, in the JSON shape the app's Stream model reads.
  db.streams = db.streams || [];
  db.streamUploads = db.streamUploads || [];

  const accountMemberships = account => db.memberships.filter(m => m.accountId === account.id);
  const communityById = id => db.communities.find(c => c.id === Number(id));
  const exploreGroups = () => db.exploreGroups || [];
  const groupById = id => exploreGroups().find(g => g.id === Number(id));

  function communityJson(c) {
    return {
      id: c.id, name: c.name, is_public: !!c.isPublic, use_recaptcha: !!c.useRecaptcha,
      is_brand_home_visible: !!c.isBrandHomeVisible, support: c.support,
      settings: { profile: { is_profile_display_username_shown: c.profileFieldsShown !== false } },
    };
  }

  function memberJson(m) {
    const account = db.accounts.find(a => a.id === m.accountId) || {};
    const name = [account.firstName, account.lastName].filter(Boolean).join(' ') || account.username || '';
    return {
      id: m.id, type: 'M', display_name: m.displayName || name, first_name: account.firstName, last_name: account.lastName,
      email_address: account.email, default: !!m.isDefault, avatar: null,
    };
  }

  // A membership with its community, as the login answer and the switcher read it.
  function dalradorMembershipJson(m) {
    if (typeof db.membershipJson === 'function') return db.membershipJson(m);
    const community = communityById(m.communityId);
    return { community: community ? communityJson(community) : null, membership: memberJson(m), permissions: {} };
  }

  function groupJson(g, viewerMembershipId) {
    const members = db.groupMembers[g.id] || [];
    return {
      id: g.id, type: 'G', display_name: g.displayName, is_public: !!g.isPublic, info: db.groupInfo[g.id] || '',
      requests_allowed: true, can_members_leave: true, avatar: null, cover_photo: null,
      statistics: { members: { count: members.length || g.memberCount || 0 } },
      membership: viewerMembershipId && members.includes(viewerMembershipId) ? { permissions: {} } : null,
    };
  }

  const viewerMembership = api.actingMembership;

  const appCommunities = appId => db.communities.filter(c => c.openRegistration && (!c.appId || !appId || c.appId === appId));

  // Each seeded account is a person of its own, named after its email (terms@ is Robin Terms).
  const ownName = email => email[0].toUpperCase() + email.slice(1, email.indexOf('@'));
  // Accounts whose sign-in answer carries a follow-up: a login alert, a subscription to pay, or the
  // initial walkthrough.
  [['terms@example.com', [{ type: 'terms' }]], ['newemail@example.com', [{ type: 'email' }]],
    ['newpassword@example.com', [{ type: 'password' }]], ['payer@example.com', [], true],
    ['walker@example.com', [], false, 1]].forEach(([email, alerts, payment, walkthroughId]) => {
    if (db.accounts.some(a => a.email === email)) return;
    const account = { id: db.nextId(), username: email, email, password: 'password123', firstName: 'Robin', lastName: ownName(email), alerts };
    db.accounts.push(account);
    db.memberships.push({ id: db.nextId(), accountId: account.id, communityId: 1, isDefault: true, isPaymentRequired: !!payment, walkthroughId });
  });
  // Further communities, closed to sign up, and accounts with memberships to switch between: one
  // for the switcher, one that changes its default community, one that joins a community, and a
  // community admin (who may act as the community).
  [{ id: 2, name: 'Riverside Supporters' }, { id: 3, name: 'Harbour Club' }].forEach(c => {
    if (!communityById(c.id)) db.communities.push(Object.assign({ isPublic: false, useRecaptcha: false, openRegistration: false }, c));
  });
  [['switcher@example.com', [1, 2]], ['defaults@example.com', [1, 2]], ['joiner@example.com', [1]], ['admin@example.com', [1], 'admin']]
    .forEach(([email, communityIds, role]) => {
      if (db.accounts.some(a => a.email === email)) return;
      const account = { id: db.nextId(), username: email, email, password: 'password123', firstName: 'Jo', lastName: ownName(email) };
      db.accounts.push(account);
      communityIds.forEach((communityId, i) => db.memberships.push({ id: db.nextId(), accountId: account.id, communityId, isDefault: i === 0, role }));
    });
  db.communityPlans = db.communityPlans || [
    { id: 301, name: 'Monthly', amount: '4.99', interval: 'month', trial_period_days: 7 },
    { id: 302, name: 'Yearly', amount: '49.99', interval: 'year', trial_period_days: 0 },
  ];

  // ---- Login screen look-ups -------------------------------------------------------------------

  api.get('/register/communities/', req => ({ data: appCommunities(req.query.app_id).map(communityJson) }));
  api.get('/support/', req => {
    const community = db.communities.find(c => c.appId === req.query.app_id) || db.communities[0];
    return community && community.support ? community.support : {};
  });

  // ---- Registration ---------------------------------------------------------------------------

  api.post('/register/', req => {
    const b = req.body || {};
    const errors = {};
    const text = v => (typeof v === 'string' ? v.trim() : '');
    const required = 'This field is required.';

    if (!text(b.first_name)) errors.first_name = fieldError('required', required);
    if (!text(b.last_name)) errors.last_name = fieldError('required', required);

    const year = Number(b.birthday_0), month = Number(b.birthday_1), day = Number(b.birthday_2);
    if (b.birthday_0 === undefined || b.birthday_1 === undefined || b.birthday_2 === undefined) {
      errors.birthday = fieldError('required', required);
    } else {
      // birthday_1 is the zero-based month the app sends.
      const birthday = new Date(Date.UTC(year, month, day));
      const thirteen = new Date();
      thirteen.setUTCFullYear(thirteen.getUTCFullYear() - 13);
      if (isNaN(birthday.getTime()) || birthday.getUTCDate() !== day) errors.birthday = fieldError('invalid', 'Enter a valid date.');
      else if (birthday > thirteen) errors.birthday = fieldError('too_young', 'You must be at least 13 years old to register.');
    }

    const email = text(b.email).toLowerCase();
    if (!email) errors.email = fieldError('required', required);
    else if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) errors.email = fieldError('invalid', 'Enter a valid email address.');
    else if (db.accounts.some(a => (a.email || '').toLowerCase() === email)) errors.email = fieldError('unique', 'An account with this email already exists.');

    const password = typeof b.password1 === 'string' ? b.password1 : '';
    if (!password) errors.password1 = fieldError('required', required);
    else if (password.length < 8) errors.password1 = fieldError('password_too_short', 'This password is too short. It must contain at least 8 characters.');
    else if (/^\d+$/.test(password)) errors.password1 = fieldError('password_entirely_numeric', 'This password is entirely numeric.');
    if (!b.password2) errors.password2 = fieldError('required', required);
    else if (password && b.password2 !== password) errors.password2 = fieldError('password_mismatch', 'The two password fields didn\'t match.');

    if (b.terms !== 'on' && b.terms !== 'true') errors.terms = fieldError('required', 'You must accept the terms of service.');

    const displayUsername = text(b.display_username);
    if (displayUsername && db.memberships.some(m => (m.displayName || '').toLowerCase() === displayUsername.toLowerCase())) {
      errors.display_username = fieldError('unique', 'This display username is already taken.');
    }

    const community = b.community_id !== undefined ? communityById(b.community_id) : db.communities.find(c => c.openRegistration);
    if (!community || !community.openRegistration) errors.__all__ = fieldError('invalid_community', 'This community is not open for registration.');

    if (Object.keys(errors).length) return fieldErrors(errors);

    const account = { id: db.nextId(), username: email, email, password, firstName: text(b.first_name), lastName: text(b.last_name),
      birthday: `${year}-${String(month + 1).padStart(2, '0')}-${String(day).padStart(2, '0')}`, isActive: false };
    db.accounts.push(account);
    db.memberships.push({ id: db.nextId(), accountId: account.id, communityId: community.id, isDefault: true, displayName: displayUsername || undefined });
    db.emailVerifications[account.id] = crypto.randomBytes(16).toString('hex');
    return { status: 201, body: { detail: 'A verification email was sent to ' + email + '.' } };
  });

  api.post('/register/verify/resend/', req => {
    const email = String((req.body || {}).email || '').trim().toLowerCase();
    if (!email) return fieldErrors({ email: fieldError('required', 'This field is required.') });
    const account = db.accounts.find(a => (a.email || '').toLowerCase() === email || (a.username || '').toLowerCase() === email);
    if (!account) return fieldErrors({ email: fieldError('not_found', 'No account uses this email.') });
    if (account.isActive !== false) return fieldErrors({ email: fieldError('already_verified', 'This email is already verified.') });
    db.emailVerifications[account.id] = crypto.randomBytes(16).toString('hex');
    return { detail: 'A verification email was sent to ' + account.email + '.' };
  });

  // The link in the verification email.
  api.get('/register/verify/:token/', req => {
    const accountId = Object.keys(db.emailVerifications).find(id => db.emailVerifications[id] === req.params.token);
    if (accountId === undefined) return api.error(404, 'This verification link is invalid or has expired.');
    const account = db.accounts.find(a => a.id === Number(accountId));
    if (account) account.isActive = true;
    delete db.emailVerifications[accountId];
    return { detail: 'Your email is verified. You can now sign in.' };
  });

  // ---- Community subscription ---------------------------------------------------------------------

  api.get('/community/plans/', req => {
    if (!req.user) return api.error(401, 'Authentication credentials were not provided.');
    return db.communityPlans;
  });

  api.post('/community/plans/subscriptions/create/', req => {
    if (!req.user) return api.error(401, 'Authentication credentials were not provided.');
    const b = req.body || {};
    const plan = db.communityPlans.find(p => p.id === Number(b.plan));
    if (!plan) return fieldErrors({ plan: fieldError('invalid_choice', 'Select a valid plan.') });
    const card = (db.billingCards || []).find(c => c.id === b.card && c.accountId === req.user.id);
    if (!card && !b.stripe_token) return fieldErrors({ card: fieldError('required', 'A payment method is required.') });
    // No payment processor is connected here: every payment is refused and the membership stays unpaid.
    return api.error(402, 'Card payments are not available.');
  });

  // ---- Memberships ------------------------------------------------------------------------------

  api.post('/settings/communities/primary/update/', req => {
    if (!req.user) return api.error(401, 'Authentication credentials were not provided.');
    const communityId = Number((req.body || {}).community);
    const mine = accountMemberships(req.user);
    const chosen = mine.find(m => m.communityId === communityId);
    if (!chosen) return fieldErrors({ community: fieldError('invalid_choice', 'You are not a member of this community.') });
    mine.forEach(m => { m.isDefault = m === chosen; });
    return dalradorMembershipJson(chosen);
  });

  // A membership's details: a group (type G), a member, or a member or page listed in Explore.
  api.get('/account/memberships/:id/', req => {
    const group = groupById(req.params.id);
    if (group) {
      const viewer = viewerMembership(req);
      return groupJson(group, viewer && viewer.id);
    }
    const member = db.memberships.find(m => m.id === Number(req.params.id));
    const listed = (db.explorePeople || []).some(p => p.id === Number(req.params.id));
    if ((member || listed) && db.profileJson) {
      const viewer = viewerMembership(req);
      return db.profileJson(Number(req.params.id), viewer && viewer.id);
    }
    return member ? memberJson(member) : api.error(404, 'Not found.');
  });

  // ---- Groups and the supporters club ------------------------------------------------------------

  api.get('/community/categories/', req => {
    const type = req.query.type;
    return db.categories.filter(c => !type || c.type === type).map(c => ({ id: c.id, name: c.name }));
  });

  api.get('/groups/:groupId/members/', req => {
    if (!groupById(req.params.groupId)) return api.error(404, 'Not found.');
    const ids = db.groupMembers[req.params.groupId] || [];
    const members = ids.map(id => db.memberships.find(m => m.id === id)).filter(Boolean).map(memberJson);
    return page(members, req.query, 20);
  });

  api.get('/groups/:groupId/locations/', req => {
    if (!groupById(req.params.groupId)) return api.error(404, 'Not found.');
    return page(db.groupLocations[req.params.groupId] || [], req.query, 20);
  });

  api.get('/groups/:groupId/broadcasts/', req => {
    const group = groupById(req.params.groupId);
    if (!group) return api.error(404, 'Not found.');
    const items = (db.groupAnnouncements[group.id] || []).map(a => Object.assign({}, a, { group: groupJson(group) }));
    return page(items, req.query, 10);
  });

  api.get('/community/posts/', req => page(db.communityPosts.map(p => Object.assign({ is_community_post: true }, p)), req.query, 20));

  api.get('/articles/:id/', req => {
    const article = db.articles.find(a => a.id === Number(req.params.id));
    return article || api.error(404, 'Not found.');
  });

  // ---- Scheduled streams ----------------------------------------------------------------------------

  // "yyyy-MM-dd HH:mm:ss" read in the given zone, as epoch milliseconds (NaN when unreadable).
  function zonedStart(start, timezone) {
    const m = /^(\d{4})-(\d{2})-(\d{2}) (\d{2}):(\d{2}):(\d{2})$/.exec(String(start || ''));
    if (!m) return NaN;
    const asUtc = Date.UTC(+m[1], +m[2] - 1, +m[3], +m[4], +m[5], +m[6]);
    let offset = 0;
    try {
      const parts = new Intl.DateTimeFormat('en-US', { timeZone: timezone || 'UTC', hourCycle: 'h23', year: 'numeric', month: '2-digit', day: '2-digit', hour: '2-digit', minute: '2-digit', second: '2-digit' })
        .formatToParts(new Date(asUtc)).reduce((o, p) => { o[p.type] = p.value; return o; }, {});
      offset = Date.UTC(+parts.year, +parts.month - 1, +parts.day, +parts.hour % 24, +parts.minute, +parts.second) - asUtc;
    } catch (e) {
      return NaN;
    }
    return asUtc - offset;
  }

  // The app reads scheduled_start as wall-clock time in scheduled_timezone, written with a Z.
  const wallClock = start => String(start).replace(' ', 'T') + 'Z';

  const isScheduled = s => s.scheduledStartMs !== undefined && !s.is_scheduled_canceled;

  function scheduleErrors(b) {
    const errors = {};
    if (!b.scheduled_timezone) errors.scheduled_timezone = fieldError('required', 'This field is required.');
    const startMs = zonedStart(b.scheduled_start, b.scheduled_timezone);
    if (isNaN(startMs)) errors.scheduled_start = fieldError('invalid', 'Enter a valid date and time.');
    else if (startMs < Date.now() - 60 * 1000) errors.scheduled_start = fieldError('in_past', 'The start time has already passed.');
    return { errors, startMs };
  }

  // Streams of one owner may not overlap.
  function overlaps(owner, startMs, durationSeconds, exceptId) {
    const end = startMs + Math.max(0, Number(durationSeconds) || 0) * 1000;
    return db.streams.some(s => s.id !== exceptId && isScheduled(s) && s.owner === owner
      && startMs < s.scheduledStartMs + (s.duration || 0) * 1000 && s.scheduledStartMs < end);
  }

  function ownerOf(req, groupId, startedBy) {
    const viewer = viewerMembership(req);
    if (groupId !== undefined) return startedBy === 'M' && viewer ? 'G' + groupId + ':M' + viewer.id : 'G' + groupId;
    return null;
  }

  const checkTime = (ownerFor) => req => {
    if (!req.user) return api.error(401, 'Authentication credentials were not provided.');
    const b = req.body || {};
    const { errors, startMs } = scheduleErrors(b);
    if (Object.keys(errors).length) return fieldErrors(errors);
    if (overlaps(ownerFor(req), startMs, b.duration)) {
      return fieldErrors({ scheduled_start: fieldError('time_unavailable', 'Another stream is scheduled at this time.') });
    }
    return { available: true };
  };
  const personalOwner = req => { const v = viewerMembership(req); return v ? 'M' + v.id : null; };
  api.post('/streams/check-time-availability/', checkTime(personalOwner));
  api.post('/community/streams/check-time-availability/', checkTime(() => 'C'));
  api.post('/groups/:groupId/streams/check-time-availability/', checkTime(req => ownerOf(req, req.params.groupId, (req.body || {}).started_by)));

  function streamJson(s) {
    const out = Object.assign({}, s);
    delete out.owner;
    delete out.scheduledStartMs;
    return out;
  }

  const createStream = kind => req => {
    if (!req.user) return api.error(401, 'Authentication credentials were not provided.');
    const b = req.body || {};
    const { errors, startMs } = scheduleErrors(b);
    const title = typeof b.title === 'string' ? b.title.trim() : '';
    if (!title) errors.title = fieldError('required', 'This field is required.');
    if (!b.file || typeof b.file !== 'object' || !b.file.filename) errors.file = fieldError('required', 'Please upload a video.');
    const group = kind === 'group' ? groupById(req.params.groupId) : null;
    if (kind === 'group' && !group) return api.error(404, 'Not found.');
    const viewer = viewerMembership(req);
    const owner = kind === 'group' ? ownerOf(req, group.id, b.started_by) : kind === 'community' ? 'C' : viewer ? 'M' + viewer.id : null;
    if (!Object.keys(errors).length && overlaps(owner, startMs, b.duration)) {
      errors.scheduled_start = fieldError('time_unavailable', 'Another stream is scheduled at this time.');
    }
    if (Object.keys(errors).length) return fieldErrors(errors);

    const category = b.category !== undefined ? db.categories.find(c => c.id === Number(b.category)) : null;
    const asAuthor = kind === 'personal' || (kind === 'group' && b.started_by === 'M');
    const stream = {
      id: db.nextId(), title, description: typeof b.description === 'string' ? b.description : '',
      scheduled_start: wallClock(b.scheduled_start), scheduled_timezone: b.scheduled_timezone,
      duration: Number(b.duration) || 0,
      is_chat_enabled: b.is_chat_enabled === 'on', keep_recording: b.keep_recording === 'on', post_to_feed: b.post_to_feed === 'on',
      category: category ? { id: category.id, name: category.name } : null,
      group: group ? groupJson(group) : null,
      author: asAuthor && viewer ? memberJson(viewer) : null,
      is_online: false, media_type: 'stream',
      datetime: { created: { utc: iso(Date.now()), utc_formatted: iso(Date.now()) }, start: { utc: iso(startMs), utc_formatted: iso(startMs) } },
      thumbnails: null,
      owner, scheduledStartMs: startMs,
    };
    db.streams.push(stream);
    db.streamUploads.push({ streamId: stream.id, filename: b.file.filename, size: b.file.size });
    return { status: 201, body: streamJson(stream) };
  };
  api.post('/streams/create/', createStream('personal'));
  api.post('/community/streams/create/', createStream('community'));
  api.post('/groups/:groupId/streams/create/', createStream('group'));

  const updateStream = inGroup => req => {
    if (!req.user) return api.error(401, 'Authentication credentials were not provided.');
    const stream = db.streams.find(s => s.id === Number(req.params.id) && (!inGroup || (s.group && s.group.id === Number(req.params.groupId))));
    if (!stream) return api.error(404, 'Not found.');
    const b = req.body || {};
    if (b.is_scheduled_canceled === 'on') {
      stream.is_scheduled_canceled = true;
      stream.scheduled_canceled = b.scheduled_canceled || null;
      return streamJson(stream);
    }
    const errors = {};
    let startMs = stream.scheduledStartMs;
    if (b.scheduled_start !== undefined || b.scheduled_timezone !== undefined) {
      const checked = scheduleErrors({ scheduled_start: b.scheduled_start, scheduled_timezone: b.scheduled_timezone || stream.scheduled_timezone });
      Object.assign(errors, checked.errors);
      startMs = checked.startMs;
    }
    if (b.title !== undefined && !String(b.title).trim()) errors.title = fieldError('required', 'This field is required.');
    if (!Object.keys(errors).length && overlaps(stream.owner, startMs, stream.duration, stream.id)) {
      errors.scheduled_start = fieldError('time_unavailable', 'Another stream is scheduled at this time.');
    }
    if (Object.keys(errors).length) return fieldErrors(errors);

    if (b.title !== undefined) stream.title = String(b.title).trim();
    if (b.description !== undefined) stream.description = String(b.description);
    if (b.scheduled_start !== undefined) {
      stream.scheduled_timezone = b.scheduled_timezone || stream.scheduled_timezone;
      stream.scheduled_start = wallClock(b.scheduled_start);
      stream.scheduledStartMs = startMs;
      stream.datetime.start = { utc: iso(startMs), utc_formatted: iso(startMs) };
    }
    // Flags left out of the form are off, as the app only sends the ones that are on.
    stream.is_chat_enabled = b.is_chat_enabled === 'on';
    stream.keep_recording = b.keep_recording === 'on';
    stream.post_to_feed = b.post_to_feed === 'on';
    const category = b.category !== undefined ? db.categories.find(c => c.id === Number(b.category)) : null;
    stream.category = category ? { id: category.id, name: category.name } : null;
    return streamJson(stream);
  };
  api.post('/streams/:id/update/', updateStream(false));
  api.post('/community/streams/:id/update/', updateStream(false));
  api.post('/groups/:groupId/streams/:id/update/', updateStream(true));

  // Stream lists; the "scheduled" filter keeps the streams still to come, and "personal",
  // "community" or "group" picks whose they are.
  function listStreams(req, groupId) {
    const filters = asList(req.query.filters);
    const viewer = viewerMembership(req);
    let streams = db.streams.filter(s => (groupId === undefined ? !s.group : s.group && s.group.id === Number(groupId)));
    if (filters.includes('scheduled')) streams = streams.filter(isScheduled);
    if (filters.includes('personal')) streams = streams.filter(s => s.author && viewer && s.author.id === viewer.id);
    if (filters.includes('community') || filters.includes('group')) streams = streams.filter(s => !s.author);
    streams = streams.slice().sort((a, b) => (a.scheduledStartMs || 0) - (b.scheduledStartMs || 0));
    return page(streams.map(streamJson), req.query, 20);
  }
  api.get('/streams/', req => listStreams(req));
  api.get('/groups/:groupId/streams/', req => listStreams(req, req.params.groupId));
};
