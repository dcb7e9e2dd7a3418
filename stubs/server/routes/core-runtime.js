// Session routes of the stand-in API server: the community behind the app, logging in (password,
// refresh token, anonymous), the account's memberships, discoverable communities, push device
// registration, content stats and the member's drive. Memberships are answered in the app's
// DalradorMembership shape: { community, membership, permissions, notifications, walkthroughs }.
// The app sends the membership it acts under in the X-Membership-Id header; list values arrive
// joined by commas.

module.exports = (api, db) => {
  const crypto = require('crypto');

  const PERMISSION_KEYS = ('read_admin_albums read_admin_analytics read_admin_broadcasts read_admin_community_roles ' +
    'read_admin_files read_admin_flags read_admin_invites read_albums read_any_content_stats read_any_group read_any_rewards ' +
    'read_auctions read_checkins read_comment read_community_albums read_community_auctions read_community_broadcast ' +
    'read_community_event read_community_file read_community_listing read_community_poll read_community_posts ' +
    'read_community_streams read_contact read_discussions read_event read_file read_groups read_like read_listing ' +
    'read_members read_message read_own_content_stats read_own_rewards read_pages read_poll read_post_only_followers ' +
    'read_replies read_sponsors read_status read_streams read_streams_chat read_topics read_topics_vote write_admin_albums ' +
    'write_admin_broadcast_facebook write_admin_broadcast_twitter write_admin_broadcasts write_admin_community_roles ' +
    'write_admin_facebook_connect write_admin_featured_content write_admin_files write_admin_flags write_admin_invites ' +
    'write_admin_posts write_admin_settings write_admin_streams write_admin_topics write_admin_topics_mod ' +
    'write_admin_twitter_connect write_albums write_auctions write_auctions_bids write_checkins write_comment ' +
    'write_comment_without_approval write_contact write_contact_mute write_discussions write_event ' +
    'write_event_tag_community_roles write_file write_flagged_content write_group_post write_groups write_like ' +
    'write_listing write_members_invites write_message write_own_followers write_own_following write_own_group_members ' +
    'write_poll write_post_facebook write_post_limited write_post_limited_days write_post_limited_number write_post_share ' +
    'write_post_tag_community_roles write_post_twitter write_post_without_approval write_privacy_messages write_replies ' +
    'write_settings write_settings_avatar write_settings_cover_photo write_status write_streams write_streams_archive ' +
    'write_streams_chat write_streams_limited write_topics_vote write_vote').split(' ');

  // Members may read everything that is not for admins and write their own content; admins may
  // do everything; anonymous visitors may only read the community's public content.
  const permissionsFor = role => {
    const permissions = {};
    PERMISSION_KEYS.forEach(key => {
      const isAdminKey = key.indexOf('_admin_') !== -1;
      const limitedKey = key === 'write_streams_limited' || key.indexOf('write_post_limited') === 0;
      if (role === 'admin') permissions[key] = !limitedKey;
      else if (role === 'member') permissions[key] = !isAdminKey && !limitedKey;
      else permissions[key] = key.indexOf('read_community_') === 0 || ['read_event', 'read_groups', 'read_pages', 'read_albums',
        'read_poll', 'read_streams', 'read_comment', 'read_like', 'read_status', 'read_members', 'read_topics'].includes(key);
    });
    permissions.write_streams_limited_seconds_interval = null;
    return permissions;
  };

  const ALL_FEATURES = ['albums', 'broadcasts', 'drive', 'feed', 'hashtags', 'notifications', 'profile', 'check-ins',
    'community-switcher', 'donations', 'events', 'groups', 'leaderboards', 'messages', 'pages', 'polls', 'store', 'streaming',
    'trends', 'points'];

  const PROFILE_FIELDS = ['is_profile_email_address_shown', 'is_profile_phone_number_shown', 'is_profile_birthday_shown',
    'is_profile_address_shown', 'is_profile_city_shown', 'is_profile_state_shown', 'is_profile_zip_shown',
    'is_profile_gender_shown', 'is_profile_url_shown', 'is_profile_info_shown', 'is_profile_stats_shown',
    'is_profile_community_role_shown', 'is_profile_tags_shown', 'is_profile_title_shown', 'is_profile_display_username_shown'];

  const communityJson = c => {
    const profile = {};
    PROFILE_FIELDS.forEach(f => { profile[f] = c.profileFieldsShown !== false; });
    return {
      id: c.id,
      name: c.name,
      is_public: !!c.isPublic,
      use_recaptcha: !!c.useRecaptcha,
      is_brand_home_visible: !!c.isBrandHomeVisible,
      app_icon: c.appIcon || 'https://media.example/communities/' + c.id + '/app_icon.png',
      app_icon_bw: c.appIconBw || 'https://media.example/communities/' + c.id + '/app_icon_bw.png',
      icon: 'https://media.example/communities/' + c.id + '/icon.png',
      tier: { features: c.features || ALL_FEATURES },
      settings: { profile },
      permissions: {
        can_users_create_groups: true, requires_post_approval: false, requires_comment_approval: false,
        can_users_connect_facebook: false, can_users_connect_twitter: false,
      },
      stripe: { publishable_key: 'pk_placeholder' },
      support: { email: 'support@example.com', phone_number: '555-0100' },
      terms: { version: '1', url: 'https://www.example.com/terms' },
      streams: { max_live_stream_limit: 1 },
      redirect_to: null,
    };
  };

  const findCommunity = id => db.communities.find(c => c.id === Number(id)) || null;

  const membershipJson = m => {
    const account = db.accounts.find(a => a.id === m.accountId) || {};
    const community = findCommunity(m.communityId);
    const displayName = [account.firstName, account.lastName].filter(Boolean).join(' ');
    return {
      community: community ? communityJson(community) : null,
      membership: {
        id: m.id,
        type: 'M',
        display_name: displayName,
        first_name: account.firstName || null,
        last_name: account.lastName || null,
        email_address: account.email || null,
        default: !!m.isDefault,
        community_role: m.role || 'Member',
        is_payment_required: !!m.isPaymentRequired,
        points_balance: m.pointsBalance || 0,
        can_act_as_community: m.role === 'admin',
        avatar: db.avatarUrls(m.id),
        content_type: 'membership',
      },
      permissions: permissionsFor(m.role === 'admin' ? 'admin' : 'member'),
      notifications: { count: 0, messages: { count: 0 } },
      walkthroughs: {
        initial_walkthrough: m.walkthroughId ? { id: m.walkthroughId, is_completed: !!m.walkthroughCompleted } : null,
      },
    };
  };

  db.membershipJson = membershipJson;
  db.communityJson = communityJson;
  db.permissionsFor = permissionsFor;

  const loginError = (status, code, detail) =>
    ({ status, body: { errors: [{ code, detail }], error: detail, message: detail } });

  const listParam = value => (value === undefined || value === null ? [] : String(value).split(',').filter(Boolean));

  const actingMembership = api.actingMembership;

  // Issues tokens and answers with the account's memberships. communityId, when given, makes that
  // community's membership the default one for this session.
  const loginResponse = (account, communityId) => {
    const memberships = db.memberships.filter(m => m.accountId === account.id);
    if (memberships.length === 0) return loginError(400, 'no_membership', 'This account is not a member of any community.');
    const tokens = db.issueTokens(account.id);
    const json = memberships.map(membershipJson);
    if (communityId !== undefined && communityId !== '' && memberships.some(m => m.communityId === Number(communityId))) {
      json.forEach(j => { j.membership.default = j.community != null && j.community.id === Number(communityId); });
    }
    return Object.assign(tokens, { memberships: json, alerts: account.alerts || [] });
  };

  // --- the community of the app ---

  api.get('/apps/:appId/community/', req => {
    const community = db.communities.find(c => c.appId === req.params.appId) || db.communities[0];
    if (!community) return api.error(404, 'No community is associated with ' + req.params.appId);
    return communityJson(community);
  });

  // --- login ---

  api.post('/oauth/token/', req => {
    const grantType = req.body.grant_type;
    if (grantType === 'password') {
      const username = (req.body.username || '').trim().toLowerCase();
      const password = req.body.password || '';
      if (!username || !password) return loginError(400, 'invalid_request', 'Username and password are required.');
      const account = db.accounts.find(a => (a.username || '').toLowerCase() === username || (a.email || '').toLowerCase() === username);
      if (!account || account.password !== password) {
        return loginError(400, 'invalid_credentials', 'The username or password is incorrect.');
      }
      if (account.isActive === false) return loginError(400, 'inactive_account', 'This account has not been verified yet.');
      return loginResponse(account, req.body.community_id);
    }
    if (grantType === 'refresh_token') {
      const refreshToken = req.body.refresh_token || '';
      const accountId = db.refreshTokens[refreshToken];
      const account = accountId === undefined ? null : db.accounts.find(a => a.id === accountId);
      if (!account) return loginError(401, 'invalid_grant', 'The refresh token is not valid.');
      // A refresh token is used once; the answer carries a new pair.
      delete db.refreshTokens[refreshToken];
      return loginResponse(account, req.body.community_id);
    }
    return loginError(400, 'unsupported_grant_type', 'The grant type is not supported.');
  });

  // Anonymous login: only for a public community (or one whose brand home is visible).
  api.post('/login/', req => {
    const community = findCommunity(req.body.community_id);
    if (!community) return loginError(400, 'invalid_request', 'A community is required.');
    if (!community.isPublic && !community.isBrandHomeVisible) {
      return loginError(403, 'not_public', 'This community does not allow anonymous access.');
    }
    return {
      access_token: 'anonymous-' + crypto.randomBytes(16).toString('hex'),
      token_type: 'Bearer',
      expires_in: 36000,
      memberships: [{ community: communityJson(community), membership: null, permissions: permissionsFor('anonymous') }],
      alerts: [],
    };
  });

  // --- memberships ---

  // Without X-Membership-Id: all of the account's memberships (less exclude_membership_ids). With
  // it: only the membership the app acts under.
  api.get('/account/memberships/', req => {
    if (!req.user) return api.error(401, 'Authentication required');
    let memberships = db.memberships.filter(m => m.accountId === req.user.id);
    if (req.headers['x-membership-id'] !== undefined) {
      const acting = actingMembership(req);
      memberships = acting ? [acting] : [];
    }
    const excluded = listParam(req.query.exclude_membership_ids).map(Number);
    memberships = memberships.filter(m => !excluded.includes(m.id));
    const limit = Number(req.query.limit) || 20;
    const page = Number(req.query.page) || 1;
    const data = memberships.slice((page - 1) * limit, page * limit).map(membershipJson);
    return { data, paginator: { num_pages: Math.max(1, Math.ceil(memberships.length / limit)), count: memberships.length } };
  });

  // --- discoverable communities ---

  api.get('/discover/communities/', req => {
    let communities = db.communities.filter(c => c.isDiscoverable !== false);
    if (req.query.app_id) {
      communities = communities.filter(c => !c.appId || c.appId === req.query.app_id);
    }
    if (req.query.exclude_joined === 'true' && req.user) {
      const joined = db.memberships.filter(m => m.accountId === req.user.id).map(m => m.communityId);
      communities = communities.filter(c => !joined.includes(c.id));
    }
    if (req.query.q) {
      const q = String(req.query.q).toLowerCase();
      communities = communities.filter(c => (c.name || '').toLowerCase().includes(q));
    }
    const limit = Number(req.query.limit) || 20;
    const page = Number(req.query.page) || 1;
    const data = communities.slice((page - 1) * limit, page * limit).map(communityJson);
    return { data, paginator: { num_pages: Math.max(1, Math.ceil(communities.length / limit)), count: communities.length } };
  });

  // --- push devices ---

  // device_id -> { deviceId, appId, deviceType, uuid, accountId }
  db.devices = db.devices || {};

  api.post('/devices/register/', req => {
    if (!req.user) return api.error(401, 'Authentication required');
    if (!req.body.device_id) return api.error(400, 'device_id is required');
    db.devices[req.body.device_id] = {
      deviceId: req.body.device_id,
      appId: req.body.app_id || null,
      deviceType: req.body.device_type || null,
      uuid: req.body.uuid || null,
      accountId: req.user.id,
    };
    return { device_id: req.body.device_id, registered: true };
  });

  // Unregistering needs no session: it runs while logging out.
  api.post('/devices/unregister/', req => {
    if (!req.body.device_id) return api.error(400, 'device_id is required');
    if (!db.devices[req.body.device_id]) return api.error(404, 'The device is not registered');
    delete db.devices[req.body.device_id];
    return { device_id: req.body.device_id, registered: false };
  });

  // --- content stats ---

  db.stats = db.stats || [];

  api.post('/stats/create/', req => {
    if (!req.body.content_type || !req.body.action || !req.body.content_id) {
      return api.error(400, 'content_type, action and content_id are required');
    }
    const membership = actingMembership(req);
    const stat = {
      id: db.nextId(), contentType: req.body.content_type, action: req.body.action, contentId: Number(req.body.content_id),
      groupId: req.body.group_id ? Number(req.body.group_id) : null, membershipId: membership ? membership.id : null,
    };
    db.stats.push(stat);
    return { id: stat.id };
  });

  // --- drive: the member's own files ---

  // { id, membershipId | communityId | groupId, name, mimetype, size, data (the file's bytes) }
  db.driveFiles = db.driveFiles || [];

  const driveFileJson = f => ({
    id: f.id,
    name: f.name,
    mimetype: f.mimetype,
    media_type: (f.mimetype || '').split('/')[0] || 'file',
    urls: { download: 'https://media.example/drive/' + f.id + '/' + encodeURIComponent(f.name) },
    images: (f.mimetype || '').indexOf('image/') === 0
      ? { _original: 'https://media.example/drive/' + f.id + '/original', thumbnails: { strict: 'https://media.example/drive/' + f.id + '/thumb' } }
      : null,
  });

  api.get('/filebrowser/files/dalrador/', req => {
    const membership = actingMembership(req);
    if (!membership) return api.error(401, 'Authentication required');
    const files = db.driveFiles.filter(f => f.membershipId === membership.id);
    return { data: files.map(driveFileJson), paginator: { num_pages: 1, count: files.length } };
  });

  // The community's drive (files with communityId), a group's (groupId) and another member's
  // (membershipId, as for one's own).
  if (!db.driveFiles.some(f => f.communityId)) {
    const data = Buffer.from('%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n'
      + '2 0 obj << /Type /Pages /Kids [] /Count 0 >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n');
    db.driveFiles.push({ id: db.nextId(), communityId: 1, name: 'Season Fixtures.pdf', mimetype: 'application/pdf', size: data.length, data });
  }

  api.get('/community/files/dalrador/', req => {
    const membership = actingMembership(req);
    if (!membership) return api.error(401, 'Authentication required');
    const files = db.driveFiles.filter(f => f.communityId === membership.communityId);
    return { data: files.map(driveFileJson), paginator: { num_pages: 1, count: files.length } };
  });

  api.get('/groups/:groupId/files/dalrador/', req => {
    if (!actingMembership(req)) return api.error(401, 'Authentication required');
    const files = db.driveFiles.filter(f => f.groupId === Number(req.params.groupId));
    return { data: files.map(driveFileJson), paginator: { num_pages: 1, count: files.length } };
  });

  api.get('/account/memberships/:membershipId/files/dalrador/', req => {
    if (!actingMembership(req)) return api.error(401, 'Authentication required');
    const files = db.driveFiles.filter(f => f.membershipId === Number(req.params.membershipId));
    return { data: files.map(driveFileJson), paginator: { num_pages: 1, count: files.length } };
  });

  // An upload into a drive; owner gives the file's owner field: the own drive's membershipId, the
  // community's communityId or a group's groupId.
  const upload = owner => req => {
    const membership = actingMembership(req);
    if (!membership) return api.error(401, 'Authentication required');
    const file = req.body.file;
    if (!file || typeof file !== 'object' || !file.filename) return api.error(400, 'A file is required');
    const name = file.filename;
    const extension = (name.split('.').pop() || '').toLowerCase();
    const mimetype = { jpg: 'image/jpeg', jpeg: 'image/jpeg', png: 'image/png', gif: 'image/gif', mp4: 'video/mp4' }[extension]
      || 'application/octet-stream';
    const stored = Object.assign({ id: db.nextId(), name, mimetype, size: file.size, data: file.data }, owner(req, membership));
    db.driveFiles.push(stored);
    return driveFileJson(stored);
  };
  api.post('/filebrowser/files/dalrador/upload/', upload((req, membership) => ({ membershipId: membership.id })));
  api.post('/community/file/dalrador/upload/', upload((req, membership) => ({ communityId: membership.communityId })));
  api.post('/groups/:groupId/files/dalrador/upload/', upload(req => ({ groupId: Number(req.params.groupId) })));

  // A file's urls.download: its stored bytes, with its mimetype.
  api.get('/drive/:id/:name', req => {
    const f = db.driveFiles.find(d => d.id === Number(req.params.id) && d.name === req.params.name);
    if (!f) return api.error(404, 'No such file');
    return { status: 200, body: f.data, contentType: f.mimetype };
  });
};
