// Settings and community content of the stand-in API server: account information (with field
// checks), email and password changes, login alerts (terms, email, password), blocked members,
// notification settings (kept, so a later visit reads them back), the walkthrough, polls with
// vote counting, albums, announcements, check-ins, the group and page directories, tags,
// scheduled posts, leaderboards, follower lists, shares and joining a community.
// Answers use the JSON field names the app's Gson models read; lists are paged as
// { data: [...], paginator: { num_pages, count } }.

module.exports = (api, db) => {
  const nowSeconds = () => Math.floor(Date.now() / 1000);

  const page = api.page;

  const fieldErrors = errors => api.error(400, 'Please correct the errors below.', { errors });
  const unauthorized = () => api.error(401, 'Authentication required');
  const asList = v => (v === undefined || v === null || v === '' ? [] : [].concat(v).join(',').split(',').filter(Boolean));
  const EMAIL = /^[^\s@]+@[^\s@]+\.[^\s@]+$/;

  const actingMembership = api.actingMembership;

  // A member or page by id, in the app's Membership shape.
  function personJson(id) {
    const m = db.memberships.find(x => x.id === Number(id));
    if (m) {
      const account = db.accounts.find(a => a.id === m.accountId) || {};
      const name = [account.firstName, account.lastName].filter(Boolean).join(' ') || account.username || '';
      return {
        id: m.id, type: 'M', display_name: name, first_name: account.firstName || null, last_name: account.lastName || null,
        avatar: { small: 'https://media.example/avatars/' + m.id + '/small.jpg', large: 'https://media.example/avatars/' + m.id + '/large.jpg' },
        content_type: 'membership',
      };
    }
    const p = (db.explorePeople || []).find(x => x.id === Number(id));
    if (p) {
      return {
        id: p.id, type: p.type, display_name: p.displayName || [p.firstName, p.lastName].filter(Boolean).join(' '),
        first_name: p.firstName || null, last_name: p.lastName || null, avatar: null, content_type: 'membership',
      };
    }
    return null;
  }

  function groupJson(id) {
    const g = (db.exploreGroups || []).find(x => x.id === Number(id));
    if (!g) return null;
    return {
      id: g.id, type: 'G', display_name: g.displayName, is_public: !!g.isPublic, avatar: null,
      statistics: { members: { count: g.memberCount || 0 } },
    };
  }

  // Removes one login alert ("terms", "email", "password") from the account; alerts may be kept
  // as plain types or as { type } objects.
  function clearAlert(account, type) {
    if (account && Array.isArray(account.alerts)) {
      account.alerts = account.alerts.filter(a => (typeof a === 'string' ? a : a && a.type) !== type);
    }
  }

  // ---- Account information ----------------------------------------------------------------

  // Profile fields of an account other than first and last name (kept on the account itself).
  const profileOf = account => {
    if (!account.profile) account.profile = { display_formal_name: false, tags: [], interests: [] };
    return account.profile;
  };

  function accountInformationJson(account) {
    const p = profileOf(account);
    return {
      data: {
        display_username: account.username || null,
        first_name: account.firstName || null,
        middle_name: p.middle_name || null,
        last_name: account.lastName || null,
        display_formal_name: !!p.display_formal_name,
        salutation: p.salutation || null,
        title: p.title || null,
        organization_name: p.organization_name || null,
        address: p.address || null,
        city: p.city || null,
        state: p.state || null,
        zip: p.zip || null,
        gender: p.gender || null,
        birthday: p.birthday || null,
        displayed_email_address: p.displayed_email_address || null,
        phone_number: p.phone_number || null,
        phone_number_ext: p.phone_number_ext || null,
        info: p.info || null,
        interests: p.interests || [],
        tags: p.tags || [],
        url: p.url || null,
      },
    };
  }

  api.get('/settings/membership/information/update/', req => {
    if (!req.user) return unauthorized();
    return accountInformationJson(req.user);
  });

  api.post('/settings/membership/information/update/', req => {
    if (!req.user) return unauthorized();
    const b = req.body;
    const text = key => (b[key] === undefined || b[key] === null ? '' : String(b[key]).trim());
    const errors = {};
    const add = (key, message) => { (errors[key] = errors[key] || []).push(message); };

    if (!text('first_name')) add('first_name', 'First name is required.');
    if (!text('last_name')) add('last_name', 'Last name is required.');
    ['first_name', 'middle_name', 'last_name', 'title', 'city', 'state'].forEach(key => {
      if (text(key).length > 100) add(key, 'Ensure this field has no more than 100 characters.');
    });
    if (text('salutation') && !['mr', 'mrs', 'ms', 'miss', 'dr'].includes(text('salutation').toLowerCase())) {
      add('salutation', 'Select a valid salutation.');
    }
    if (text('gender') && !['male', 'female', 'other'].includes(text('gender'))) add('gender', 'Select a valid gender.');
    if (text('birthday')) {
      const m = text('birthday').match(/^(\d{1,2})-(\d{1,2})-(\d{4})$/);
      const date = m ? new Date(Number(m[3]), Number(m[1]) - 1, Number(m[2])) : null;
      if (!date || date.getMonth() !== Number(m[1]) - 1) add('birthday', 'Enter a valid date.');
      else if (date.getTime() > Date.now()) add('birthday', 'The birthday cannot be in the future.');
    }
    if (text('zip') && !/^[A-Za-z0-9 -]{3,10}$/.test(text('zip'))) add('zip', 'Enter a valid ZIP code.');
    if (text('url') && !/^https?:\/\/[^\s.]+\.[^\s]+$/.test(text('url'))) add('url', 'Enter a valid URL.');
    if (text('displayed_email_address') && !EMAIL.test(text('displayed_email_address'))) {
      add('displayed_email_address', 'Enter a valid email address.');
    }
    if (text('phone_number') && !/^\+?[0-9 ()-]{7,20}$/.test(text('phone_number'))) add('phone_number', 'Enter a valid phone number.');
    if (text('phone_number_ext') && !/^[0-9]{1,6}$/.test(text('phone_number_ext'))) add('phone_number_ext', 'Enter a valid extension.');
    if (text('info').length > 1000) add('info', 'Ensure this field has no more than 1000 characters.');
    if (Object.keys(errors).length) return fieldErrors(errors);

    const account = req.user;
    const p = profileOf(account);
    account.firstName = text('first_name');
    account.lastName = text('last_name');
    ['middle_name', 'title', 'organization_name', 'address', 'city', 'state', 'zip', 'gender', 'birthday',
      'displayed_email_address', 'phone_number', 'phone_number_ext', 'info', 'url'].forEach(key => { p[key] = text(key) || null; });
    p.salutation = text('salutation') ? text('salutation').toLowerCase() : null;
    p.display_formal_name = text('display_formal_name') === 'true';
    if (b.tags !== undefined) p.tags = asList(b.tags);
    return accountInformationJson(account);
  });

  // ---- Email, password, terms ----------------------------------------------------------------

  api.post('/settings/account/email/update/', req => {
    if (!req.user) return unauthorized();
    const email = String(req.body.email || '').trim();
    const confirm = String(req.body.confirm_email || '').trim();
    if (!email) return fieldErrors({ email: ['An email address is required.'] });
    if (!EMAIL.test(email)) return fieldErrors({ email: ['Enter a valid email address.'] });
    if (email !== confirm) return fieldErrors({ email: ['The email addresses do not match.'] });
    const lower = email.toLowerCase();
    const taken = db.accounts.some(a => a.id !== req.user.id &&
      ((a.email || '').toLowerCase() === lower || (a.username || '').toLowerCase() === lower));
    if (taken) return fieldErrors({ email: ['This email address is already in use.'] });
    const account = req.user;
    // Accounts whose username was their email keep signing in with the new address.
    if ((account.username || '').toLowerCase() === (account.email || '').toLowerCase()) account.username = email;
    account.email = email;
    clearAlert(account, 'email');
    return { email };
  });

  api.post('/password/update/', req => {
    if (!req.user) return unauthorized();
    const oldPassword = req.body.old_password || '';
    const password = req.body.password || '';
    const confirm = req.body.confirm_password || '';
    if (!oldPassword) return fieldErrors({ old_password: ['Your current password is required.'] });
    if (oldPassword !== req.user.password) return fieldErrors({ old_password: ['Your current password is incorrect.'] });
    if (!password) return fieldErrors({ password: ['A new password is required.'] });
    if (password.length < 8) return fieldErrors({ password: ['The password must be at least 8 characters long.'] });
    if (password !== confirm) return fieldErrors({ confirm_password: ['The passwords do not match.'] });
    if (password === oldPassword) return fieldErrors({ password: ['The new password must differ from the current one.'] });
    req.user.password = password;
    clearAlert(req.user, 'password');
    return { success: true };
  });

  api.post('/terms/accept/', req => {
    if (!req.user) return unauthorized();
    req.user.acceptedTermsVersion = req.body.version || '1';
    clearAlert(req.user, 'terms');
    return { success: true, version: req.user.acceptedTermsVersion };
  });

  // ---- Blocked members -----------------------------------------------------------------------

  // membershipId -> ids of the members and pages it has blocked
  db.blockedMemberships = db.blockedMemberships || {};

  api.get('/settings/memberships/blocked/', req => {
    const me = actingMembership(req);
    if (!me) return unauthorized();
    const blocked = (db.blockedMemberships[me.id] || []).map(personJson).filter(Boolean);
    return page(blocked, req.query);
  });

  api.post('/account/memberships/:id/blocked/create/', req => {
    const me = actingMembership(req);
    if (!me) return unauthorized();
    const id = Number(req.params.id);
    if (id === me.id) return api.error(400, 'You cannot block yourself.');
    if (!personJson(id)) return api.error(404, 'No such member.');
    const list = db.blockedMemberships[me.id] || [];
    if (!list.includes(id)) db.blockedMemberships[me.id] = list.concat([id]);
    return { success: true };
  });

  api.post('/account/memberships/:id/blocked/delete/', req => {
    const me = actingMembership(req);
    if (!me) return unauthorized();
    const id = Number(req.params.id);
    const list = db.blockedMemberships[me.id] || [];
    if (!list.includes(id)) return api.error(404, 'This member is not blocked.');
    db.blockedMemberships[me.id] = list.filter(x => x !== id);
    return { success: true };
  });

  // ---- Notification settings ------------------------------------------------------------------

  // Section key -> title and settings (key -> label and which channels it has).
  const NOTIFICATION_SECTIONS = {
    posts: { title: 'Posts', settings: { new_posts: 'New posts from people you follow', mentions: 'Mentions', comments: 'Comments on your posts', likes: 'Likes on your posts' } },
    community: { title: 'Community', settings: { broadcasts: 'Announcements', polls: 'New polls', events: 'Events' } },
    messages: { title: 'Messages', settings: { messages: 'New messages' } },
  };
  const defaultNotificationValues = () => {
    const values = {};
    Object.keys(NOTIFICATION_SECTIONS).forEach(section => {
      Object.keys(NOTIFICATION_SECTIONS[section].settings).forEach(key => { values[key] = { push: true, email: false }; });
    });
    return values;
  };
  // "m<membershipId>" or "d<token>" (anonymous device) -> setting key -> { push, email }
  db.notificationSettings = db.notificationSettings || {};

  const notificationOwner = (req, device) => {
    if (device) return req.token ? 'd' + req.token : null;
    const me = actingMembership(req);
    return me ? 'm' + me.id : null;
  };

  function notificationSettingsJson(values) {
    const data = {};
    Object.keys(NOTIFICATION_SECTIONS).forEach(section => {
      const s = { title: NOTIFICATION_SECTIONS[section].title };
      Object.keys(NOTIFICATION_SECTIONS[section].settings).forEach(key => {
        s[key] = { label: NOTIFICATION_SECTIONS[section].settings[key], push: values[key].push, email: values[key].email };
      });
      data[section] = s;
    });
    return { data };
  }

  const getNotifications = device => req => {
    const owner = notificationOwner(req, device);
    if (!owner) return unauthorized();
    return notificationSettingsJson(db.notificationSettings[owner] || defaultNotificationValues());
  };

  // The form carries "push_on_<key>" / "email_on_<key>" = "on" for every channel switched on; a
  // channel that is absent is off.
  const saveNotifications = device => req => {
    const owner = notificationOwner(req, device);
    if (!owner) return unauthorized();
    const values = defaultNotificationValues();
    Object.keys(values).forEach(key => {
      values[key] = { push: req.body['push_on_' + key] === 'on', email: req.body['email_on_' + key] === 'on' };
    });
    db.notificationSettings[owner] = values;
    return notificationSettingsJson(values);
  };

  api.get('/settings/membership/notifications/update/', getNotifications(false));
  api.post('/settings/membership/notifications/update/', saveNotifications(false));
  api.get('/settings/device/notifications/update/', getNotifications(true));
  api.post('/settings/device/notifications/update/', saveNotifications(true));

  // ---- Saved cards ----------------------------------------------------------------------------

  // Two saved cards of the member for the billing screen (routes in commerce.js). That file sets
  // up db.billingCards and loads after this one, so the cards are added once all routes are loaded.
  setImmediate(() => {
    if (!Array.isArray(db.billingCards) || db.billingCards.some(c => c.accountId === 1)) return;
    const year = new Date().getFullYear() + 3;
    db.billingCards.push(
      { id: 'card_1001', accountId: 1, type: 'Visa', last4: '4242', isDefault: true, expMonth: 4, expYear: year, cardholderName: 'Sam Member' },
      { id: 'card_1002', accountId: 1, type: 'MasterCard', last4: '4444', isDefault: false, expMonth: 9, expYear: year, cardholderName: 'Sam Member' });
  });

  // ---- Walkthrough -----------------------------------------------------------------------------

  db.walkthroughs = db.walkthroughs || [
    { id: 1, title: 'Welcome', modules: [
      { id: 1, title: 'Welcome to the community', text: 'Catch up on the latest posts and announcements from the home screen.' },
      { id: 2, title: 'Find people and groups', text: 'Use Explore to find members, pages and groups to follow.' },
      { id: 3, title: 'Stay in the loop', text: 'Turn on notifications to hear about new posts, events and messages.' },
    ] },
  ];
  // "<membershipId>:<walkthroughId>" -> ids of the steps done, and whether it is completed
  db.walkthroughProgress = db.walkthroughProgress || {};

  const walkthroughById = id => db.walkthroughs.find(w => w.id === Number(id));
  const progressOf = (me, w) => {
    const key = me.id + ':' + w.id;
    if (!db.walkthroughProgress[key]) db.walkthroughProgress[key] = { done: [], completed: false };
    return db.walkthroughProgress[key];
  };

  api.get('/walkthroughs/:id/', req => {
    const me = actingMembership(req);
    if (!me) return unauthorized();
    const w = walkthroughById(req.params.id);
    if (!w) return api.error(404, 'No such walkthrough.');
    const progress = progressOf(me, w);
    return { id: w.id, title: w.title, is_completed: progress.completed, modules: w.modules };
  });

  api.post('/walkthroughs/:id/modules/:stepId/next/', req => {
    const me = actingMembership(req);
    if (!me) return unauthorized();
    const w = walkthroughById(req.params.id);
    if (!w) return api.error(404, 'No such walkthrough.');
    const stepId = Number(req.params.stepId);
    if (!w.modules.some(s => s.id === stepId)) return api.error(404, 'No such step.');
    const progress = progressOf(me, w);
    if (!progress.done.includes(stepId)) progress.done.push(stepId);
    progress.completed = w.modules.every(s => progress.done.includes(s.id));
    if (progress.completed) me.walkthroughCompleted = true;
    return { id: w.id, is_completed: progress.completed };
  });

  api.post('/walkthroughs/:id/skip/', req => {
    const me = actingMembership(req);
    if (!me) return unauthorized();
    const w = walkthroughById(req.params.id);
    if (!w) return api.error(404, 'No such walkthrough.');
    progressOf(me, w).completed = true;
    me.walkthroughCompleted = true;
    return { id: w.id, is_completed: true };
  });

  // ---- Polls -----------------------------------------------------------------------------------

  // { id, question, groupId, authorId (null for the community's), created, choices: [{ id, text }],
  //   votes: { membershipId: choiceId } }
  db.polls = db.polls || [
    { id: 501, question: 'Who was the player of the match?', groupId: null, authorId: null, created: nowSeconds() - 7200,
      choices: [{ id: 5011, text: 'The goalkeeper' }, { id: 5012, text: 'The captain' }, { id: 5013, text: 'The new signing' },
        { id: 5014, text: 'The substitute' }], votes: {} },
    { id: 502, question: 'Where should the next meetup be?', groupId: 41, authorId: null, created: nowSeconds() - 86400,
      choices: [{ id: 5021, text: 'Stadium Bar' }, { id: 5022, text: 'The Red Lion' }], votes: {} },
  ];

  function pollJson(p, viewerId) {
    const total = Object.keys(p.votes).length;
    const mine = viewerId != null ? p.votes[viewerId] : undefined;
    return {
      id: p.id,
      question: p.question,
      timestamp: p.created,
      group: p.groupId ? groupJson(p.groupId) : null,
      author: p.authorId ? personJson(p.authorId) : null,
      posted_by_community: !p.authorId,
      content_type: 'poll',
      membership_voted: mine !== undefined,
      votes: { count: total },
      choices: p.choices.map(c => {
        const count = Object.values(p.votes).filter(v => v === c.id).length;
        return { id: c.id, text: c.text, votes: { count, voted: mine === c.id, percentage: total ? Math.round(count * 1000 / total) / 10 : 0 } };
      }),
    };
  }

  const viewerId = req => { const me = actingMembership(req); return me ? me.id : null; };

  api.get('/community/polls/', req => {
    // filter=aggregate lists every poll; otherwise only the community's own.
    const polls = db.polls.filter(p => req.query.filter === 'aggregate' || (!p.groupId && !p.authorId))
      .sort((a, b) => b.created - a.created);
    const result = page(polls, req.query);
    result.data = result.data.map(p => pollJson(p, viewerId(req)));
    return result;
  });

  const findPoll = (req, scope) => {
    const p = db.polls.find(x => x.id === Number(req.params.id));
    if (!p) return null;
    if (scope === 'group' && p.groupId !== Number(req.params.groupId)) return null;
    if (scope === 'community' && (p.groupId || p.authorId)) return null;
    return p;
  };

  const pollDetails = scope => req => {
    const p = findPoll(req, scope);
    return p ? pollJson(p, viewerId(req)) : api.error(404, 'No such poll.');
  };
  api.get('/activity/polls/:id/', pollDetails('any'));
  api.get('/community/polls/:id/', pollDetails('community'));
  api.get('/groups/:groupId/polls/:id/', pollDetails('group'));

  const vote = scope => req => {
    const me = actingMembership(req);
    if (!me) return unauthorized();
    const p = findPoll(req, scope);
    if (!p) return api.error(404, 'No such poll.');
    const choiceId = Number(req.params.choiceId);
    if (!p.choices.some(c => c.id === choiceId)) return api.error(404, 'No such choice.');
    if (p.votes[me.id] !== undefined) return api.error(400, 'You have already voted in this poll.');
    p.votes[me.id] = choiceId;
    return pollJson(p, me.id);
  };
  api.post('/activity/polls/:id/choices/:choiceId/votes/create/', vote('any'));
  api.post('/community/polls/:id/choices/:choiceId/votes/create/', vote('community'));
  api.post('/groups/:groupId/polls/:id/choices/:choiceId/votes/create/', vote('group'));

  // ---- Albums ----------------------------------------------------------------------------------

  // { id, name, description, groupId, authorId (null for the community's), created,
  //   contents: [{ id, description, authorId, created }] }
  db.albums = db.albums || [
    { id: 301, name: 'Match day', description: 'Photos from the last home match.', groupId: null, authorId: null,
      created: nowSeconds() - 3 * 86400, contents: [
        { id: 3011, description: 'Kick-off', authorId: null, created: nowSeconds() - 3 * 86400 },
        { id: 3012, description: 'The winning goal', authorId: null, created: nowSeconds() - 3 * 86400 },
        { id: 3013, description: 'Celebrations', authorId: null, created: nowSeconds() - 3 * 86400 },
      ] },
    { id: 302, name: 'Club meetup', description: '', groupId: 41, authorId: null, created: nowSeconds() - 10 * 86400, contents: [
      { id: 3021, description: 'Everyone at the Stadium Bar', authorId: null, created: nowSeconds() - 10 * 86400 },
    ] },
    { id: 303, name: 'My trip', description: 'Away day photos.', groupId: null, authorId: 11, created: nowSeconds() - 86400, contents: [
      { id: 3031, description: 'On the coach', authorId: 11, created: nowSeconds() - 86400 },
    ] },
  ];

  const mediaUrl = (albumId, contentId, size) => 'https://media.example/albums/' + albumId + '/' + contentId + '/' + size + '.jpg';

  // An item's likes and comments are kept on it by feed-search.js (likeIds, comments), made on first use;
  // its shares are those stored below (db.shares) through any of its share paths.
  function albumContentJson(a, c, viewer) {
    const likeIds = c.likeIds || [];
    return {
      id: c.id, type: 'photo', is_photo: true, is_video: false, mimetype: 'image/jpeg',
      created: c.created, modified: c.created, description: c.description || '', title: null,
      author: c.authorId ? personJson(c.authorId) : null, group: a.groupId ? groupJson(a.groupId) : null,
      thumbnails: { mobile: mediaUrl(a.id, c.id, 'mobile'), medium: mediaUrl(a.id, c.id, 'medium'), large: mediaUrl(a.id, c.id, 'large'),
        xlarge: mediaUrl(a.id, c.id, 'xlarge') },
      urls: { original: mediaUrl(a.id, c.id, 'original') },
      likes: { count: likeIds.length, membership_likes: !!viewer && likeIds.includes(viewer.id) },
      shares: { count: db.shares.filter(s => new RegExp('/albums/' + a.id + '/contents/' + c.id + '/shares/create/?$').test(s.path)).length },
      comments: { count: (c.comments || []).length, data: [] },
    };
  }

  function albumJson(a) {
    const first = a.contents[0];
    return {
      id: a.id, name: a.name, description: a.description || '', total: a.contents.length, created: a.created, modified: a.created,
      media_type: 'album', is_system: false, group: a.groupId ? groupJson(a.groupId) : null,
      author: a.authorId ? personJson(a.authorId) : null,
      thumbnails: first ? { large: mediaUrl(a.id, first.id, 'large'), medium: mediaUrl(a.id, first.id, 'medium'), mobile: mediaUrl(a.id, first.id, 'mobile') } : null,
    };
  }

  const listAlbums = select => req => {
    const albums = db.albums.filter(a => select(a, req)).sort((x, y) => y.created - x.created);
    const result = page(albums, req.query);
    result.data = result.data.map(albumJson);
    return result;
  };
  // filter=aggregate lists every album; otherwise only the community's own.
  api.get('/community/albums/', listAlbums((a, req) => req.query.filter === 'aggregate' || (!a.groupId && !a.authorId)));
  api.get('/groups/:groupId/albums/', listAlbums((a, req) => a.groupId === Number(req.params.groupId)));
  api.get('/account/memberships/:id/albums/', listAlbums((a, req) => a.authorId === Number(req.params.id) && !a.groupId));

  const findAlbum = (req, scope) => {
    const a = db.albums.find(x => x.id === Number(req.params.albumId));
    if (!a) return null;
    if (scope === 'group' && a.groupId !== Number(req.params.groupId)) return null;
    if (scope === 'community' && (a.groupId || a.authorId)) return null;
    if (scope === 'member' && !a.authorId) return null;
    return a;
  };
  const SCOPES = [['member', '/albums/:albumId'], ['community', '/community/albums/:albumId'], ['group', '/groups/:groupId/albums/:albumId']];

  SCOPES.forEach(([scope, base]) => {
    api.get(base + '/', req => {
      const a = findAlbum(req, scope);
      return a ? albumJson(a) : api.error(404, 'No such album.');
    });
    api.get(base + '/contents/', req => {
      const a = findAlbum(req, scope);
      if (!a) return api.error(404, 'No such album.');
      const result = page(a.contents, req.query, 100);
      result.data = result.data.map(c => albumContentJson(a, c, actingMembership(req)));
      return result;
    });
    api.get(base + '/contents/:contentId/', req => {
      const a = findAlbum(req, scope);
      const c = a && a.contents.find(x => x.id === Number(req.params.contentId));
      return c ? { current: albumContentJson(a, c, actingMembership(req)) } : api.error(404, 'No such album item.');
    });
    api.post(base + '/contents/:contentId/update/', req => {
      const me = actingMembership(req);
      if (!me) return unauthorized();
      const a = findAlbum(req, scope);
      const c = a && a.contents.find(x => x.id === Number(req.params.contentId));
      if (!c) return api.error(404, 'No such album item.');
      if (c.authorId && c.authorId !== me.id && me.role !== 'admin') return api.error(403, 'You cannot edit this item.');
      const description = String(req.body.description || '').trim();
      if (description.length > 1000) return fieldErrors({ description: ['Ensure this field has no more than 1000 characters.'] });
      c.description = description;
      return { current: albumContentJson(a, c, me) };
    });
  });

  // ---- Announcements ---------------------------------------------------------------------------

  // Community announcements: { id, title, text: { plain }, timestamp, url }. Group announcements
  // live in db.groupAnnouncements (group id -> list, seeded by the group routes) in the same shape.
  db.announcements = db.announcements || [
    { id: 651, title: 'Season tickets', text: { plain: 'Season tickets for next year are now on sale.' }, timestamp: nowSeconds() - 3600, url: null },
  ];
  const groupAnnouncements = () => (db.groupAnnouncements = db.groupAnnouncements || {});

  const announcementJson = (a, groupId) => ({
    id: a.id, title: a.title, text: a.text, timestamp: a.timestamp, url: a.url || null,
    group: groupId ? groupJson(groupId) : null, campaign: null,
  });

  api.get('/community/broadcasts/', req => {
    const result = page(db.announcements.slice().sort((a, b) => b.timestamp - a.timestamp), req.query);
    result.data = result.data.map(a => announcementJson(a, null));
    return result;
  });

  api.get('/community/broadcasts/:id/', req => {
    const a = db.announcements.find(x => x.id === Number(req.params.id));
    return a ? announcementJson(a, null) : api.error(404, 'No such announcement.');
  });

  api.get('/groups/:groupId/broadcasts/:id/', req => {
    const list = groupAnnouncements()[Number(req.params.groupId)] || [];
    const a = list.find(x => x.id === Number(req.params.id));
    return a ? announcementJson(a, Number(req.params.groupId)) : api.error(404, 'No such announcement.');
  });

  const createAnnouncement = inGroup => req => {
    const me = actingMembership(req);
    if (!me) return unauthorized();
    const title = String(req.body.title || '').trim();
    const message = String(req.body.message || '').trim();
    const errors = {};
    if (!title) errors.title = ['A title is required.'];
    if (!message) errors.message = ['A message is required.'];
    if (Object.keys(errors).length) return fieldErrors(errors);
    const a = { id: db.nextId(), title, text: { plain: message }, timestamp: nowSeconds(), url: null };
    if (inGroup) {
      const groupId = Number(req.params.groupId);
      if (!groupJson(groupId)) return api.error(404, 'No such group.');
      groupAnnouncements()[groupId] = [a].concat(groupAnnouncements()[groupId] || []);
      return announcementJson(a, groupId);
    }
    db.announcements.unshift(a);
    return announcementJson(a, null);
  };
  api.post('/community/broadcasts/create/', createAnnouncement(false));
  api.post('/groups/:groupId/broadcasts/create/', createAnnouncement(true));

  api.post('/community/broadcasts/:id/delete/', req => {
    if (!actingMembership(req)) return unauthorized();
    const index = db.announcements.findIndex(x => x.id === Number(req.params.id));
    if (index === -1) return api.error(404, 'No such announcement.');
    db.announcements.splice(index, 1);
    return { success: true };
  });

  api.post('/groups/:groupId/broadcasts/:id/delete/', req => {
    if (!actingMembership(req)) return unauthorized();
    const list = groupAnnouncements()[Number(req.params.groupId)] || [];
    const index = list.findIndex(x => x.id === Number(req.params.id));
    if (index === -1) return api.error(404, 'No such announcement.');
    list.splice(index, 1);
    return { success: true };
  });

  // ---- Check-ins and places --------------------------------------------------------------------

  db.places = db.places || [
    { id: 'p-1', place_id: 'place-1', name: 'Stadium Bar', formatted_address: '1 Stadium Way, Springfield', vicinity: 'Springfield',
      geometry: { location: { lat: '40.7128', lng: '-74.0060' } } },
    { id: 'p-2', place_id: 'place-2', name: 'The Red Lion', formatted_address: '12 High Street, Springfield', vicinity: 'Springfield',
      geometry: { location: { lat: '40.7150', lng: '-74.0020' } } },
    { id: 'p-3', place_id: 'place-3', name: 'Springfield Stadium', formatted_address: 'Stadium Way, Springfield', vicinity: 'Springfield',
      geometry: { location: { lat: '40.7130', lng: '-74.0070' } } },
  ];
  // { id, membershipId, groupId, placeId, created }
  db.checkins = db.checkins || [];

  const checkinJson = c => {
    const place = db.places.find(p => p.place_id === c.placeId) || {};
    return {
      id: c.id, content_type: 'checkin', timestamp: c.created, author: personJson(c.membershipId),
      group: c.groupId ? groupJson(c.groupId) : null, location: { id: c.id, google: { place: { data: place } } },
      likes: { count: 0 }, comments: { count: 0 }, shares: { count: 0 },
    };
  };

  api.get('/locations/search/', req => {
    if (!req.query.latitude || !req.query.longitude) return api.error(400, 'latitude and longitude are required');
    const q = String(req.query.q || '').toLowerCase();
    const places = db.places.filter(p => !q || p.name.toLowerCase().includes(q) || p.formatted_address.toLowerCase().includes(q));
    return { data: places, paginator: { token: null } };
  });

  api.post('/activity/checkins/create/', req => {
    const me = actingMembership(req);
    if (!me) return unauthorized();
    const placeId = req.body.google_maps_place_id;
    if (!placeId) return fieldErrors({ google_maps_place_id: ['A place is required.'] });
    if (!db.places.some(p => p.place_id === placeId)) return fieldErrors({ google_maps_place_id: ['Unknown place.'] });
    const c = { id: db.nextId(), membershipId: me.id, groupId: null, placeId, created: nowSeconds() };
    db.checkins.unshift(c);
    return checkinJson(c);
  });

  api.get('/account/memberships/:id/checkins/', req => {
    const result = page(db.checkins.filter(c => c.membershipId === Number(req.params.id) && !c.groupId), req.query);
    result.data = result.data.map(checkinJson);
    return result;
  });

  api.get('/groups/:groupId/checkins/', req => {
    const result = page(db.checkins.filter(c => c.groupId === Number(req.params.groupId)), req.query);
    result.data = result.data.map(checkinJson);
    return result;
  });

  api.post('/activity/checkins/:id/delete/', req => {
    const me = actingMembership(req);
    if (!me) return unauthorized();
    const index = db.checkins.findIndex(c => c.id === Number(req.params.id) && c.membershipId === me.id);
    if (index === -1) return api.error(404, 'No such check-in.');
    db.checkins.splice(index, 1);
    return { success: true };
  });

  // ---- Directories, tags, scheduled posts, followers ------------------------------------------

  api.get('/community/directory/groups/', req => {
    let groups = (db.exploreGroups || []).map(g => groupJson(g.id));
    if (req.query.q) groups = groups.filter(g => g.display_name.toLowerCase().includes(String(req.query.q).toLowerCase()));
    return page(groups, req.query);
  });

  api.get('/community/directory/pages/', req => {
    const pages = (db.explorePeople || []).filter(p => p.type === 'P').map(p => personJson(p.id));
    return page(pages, req.query);
  });

  // { text, groupId, membershipId, count }
  db.hashtags = db.hashtags || [
    { text: 'matchday', groupId: null, membershipId: 11, count: 12 },
    { text: 'awaydays', groupId: 41, membershipId: 11, count: 5 },
    { text: 'supporters', groupId: 41, membershipId: null, count: 3 },
  ];
  const tagsPage = (tags, req) => {
    const result = page(tags.slice().sort((a, b) => b.count - a.count), req.query);
    result.data = result.data.map(t => ({ text: t.text, count: t.count }));
    return result;
  };
  api.get('/hashtags/', req => tagsPage(db.hashtags, req));
  api.get('/groups/:groupId/hashtags/', req => tagsPage(db.hashtags.filter(t => t.groupId === Number(req.params.groupId)), req));
  api.get('/account/memberships/:id/hashtags/', req => tagsPage(db.hashtags.filter(t => t.membershipId === Number(req.params.id)), req));

  // { id, membershipId, title, text, start (ISO UTC) }
  db.scheduledPosts = db.scheduledPosts || [];
  api.get('/activity/posts/scheduled/', req => {
    const me = actingMembership(req);
    if (!me) return unauthorized();
    const posts = db.scheduledPosts.filter(p => p.membershipId === me.id).sort((a, b) => (a.start < b.start ? -1 : 1));
    const result = page(posts, req.query);
    result.data = result.data.map(p => ({
      id: p.id, title: p.title || null, text: { plain: p.text }, content_type: 'post', author: personJson(p.membershipId),
      datetime: { start: { utc: p.start } },
    }));
    return result;
  });

  const followList = followers => req => {
    const id = Number(req.params.id);
    const follows = db.memberFollows || {};
    const ids = followers
      ? Object.keys(follows).filter(viewer => (follows[viewer] || []).includes(id)).map(Number)
      : (follows[id] || []);
    return page(ids.map(personJson).filter(Boolean), req.query);
  };
  api.get('/account/memberships/:id/followers/', followList(true));
  api.get('/account/memberships/:id/following/', followList(false));

  // ---- Leaderboards ------------------------------------------------------------------------------

  // The top member of each board, worked out from the data the server holds.
  api.get('/community/leaderboards/', req => {
    if (!req.user) return unauthorized();
    const top = counts => {
      const entries = Object.entries(counts).filter(([, n]) => n > 0).sort((a, b) => b[1] - a[1]);
      return entries.length ? { top: { data: personJson(entries[0][0]), count: entries[0][1] } } : {};
    };
    const tally = (items, idOf) => items.reduce((acc, item) => {
      const id = idOf(item);
      if (id) acc[id] = (acc[id] || 0) + 1;
      return acc;
    }, {});
    const votes = tally([].concat(...db.polls.map(p => Object.keys(p.votes))), id => id);
    const posts = tally(db.checkins, c => c.membershipId);
    const followers = tally([].concat(...Object.values(db.memberFollows || {})), id => id);
    const overall = {};
    [votes, posts, followers].forEach(t => Object.entries(t).forEach(([id, n]) => { overall[id] = (overall[id] || 0) + n; }));
    return {
      contributors: { overall: top(overall), posts: top(posts), followers: top(followers) },
      profiles: {},
      viewers: {},
    };
  });

  // ---- Shares and joining a community -----------------------------------------------------------

  // { id, membershipId, path, text, created }
  db.shares = db.shares || [];
  const share = req => {
    const me = actingMembership(req);
    if (!me) return unauthorized();
    const text = req.body.text ? String(req.body.text).trim() : '';
    if (text.length > 2000) return fieldErrors({ text: ['Ensure this field has no more than 2000 characters.'] });
    const s = { id: db.nextId(), membershipId: me.id, path: req.path, text, created: nowSeconds() };
    db.shares.push(s);
    return { id: s.id };
  };
  ['/activity/posts/:id/shares/create/', '/groups/:groupId/posts/:id/shares/create/', '/streams/:id/shares/create/',
    '/community/streams/:id/shares/create/', '/groups/:groupId/streams/:id/shares/create/', '/albums/:id/shares/create/',
    '/community/albums/:id/shares/create/', '/groups/:groupId/albums/:id/shares/create/',
    '/albums/:albumId/contents/:id/shares/create/', '/community/albums/:albumId/contents/:id/shares/create/',
    '/groups/:groupId/albums/:albumId/contents/:id/shares/create/'].forEach(path => api.post(path, share));

  api.post('/community/join/', req => {
    if (!req.user) return unauthorized();
    const communityId = Number(req.body.join_community_id);
    const community = db.communities.find(c => c.id === communityId);
    if (!community || community.isDiscoverable === false) return api.error(404, 'No such community.');
    if (db.memberships.some(m => m.accountId === req.user.id && m.communityId === communityId)) {
      return api.error(400, 'You are already a member of this community.');
    }
    const membership = { id: db.nextId(), accountId: req.user.id, communityId, isDefault: false };
    db.memberships.push(membership);
    return typeof db.membershipJson === 'function' ? db.membershipJson(membership) : { id: membership.id };
  });
};
