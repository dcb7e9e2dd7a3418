// Member posts, groups and streams, stream deletes, notifications, search (aggregate, per kind,
// suggestions), the group directory, the account switcher, and the comments and likes of album
// items (plus item and album deletes) for the stand-in API server. Announcements, polls, albums,
// tags, pages and shares are answered by account-content.js, whose collections are read here.
// Lists are paged as { data: [...], paginator: { num_pages, count } }. Timestamps the app reads as
// "seconds" are Unix seconds.
//
// Album items (db.albums[].contents[], account-content.js) get two fields here, created on first use:
//   likeIds: [membershipIds], comments: [{ id, authorId, text, created, likeIds: [membershipIds] }]
module.exports = (api, db) => {
  const nowSec = () => Math.floor(Date.now() / 1000);

  const page = api.page;

  const matches = (text, q) => !q || String(text || '').toLowerCase().includes(String(q).toLowerCase());
  const unauthorized = () => api.error(401, 'Authentication credentials were not provided.');

  const viewerMembership = api.actingMembership;

  // ---- Members, pages and groups as the app's models read them ---------------------------------

  const avatarOf = id => {
    const base = 'https://media.example/avatars/' + id;
    return { small: base + '/small.jpg', large: base + '/large.jpg', original: base + '/original.jpg' };
  };
  // Shared with core-runtime.js and msg-profile-stream.js, which build the same URLs.
  db.avatarUrls = avatarOf;

  // Community members of db.js and the people and pages of Explore.
  function memberJson(id) {
    id = Number(id);
    const m = db.memberships.find(x => x.id === id);
    if (m) {
      const account = db.accounts.find(a => a.id === m.accountId) || {};
      const name = [account.firstName, account.lastName].filter(Boolean).join(' ') || account.username || '';
      return { id: m.id, type: 'M', display_name: name, content_type: 'membership', avatar: avatarOf(m.id) };
    }
    const p = (db.explorePeople || []).find(x => x.id === id);
    if (p) {
      return { id: p.id, type: p.type, display_name: p.displayName || [p.firstName, p.lastName].filter(Boolean).join(' '),
        content_type: 'membership', avatar: avatarOf(p.id) };
    }
    return null;
  }

  const groups = () => db.exploreGroups || [];
  const groupById = id => groups().find(g => g.id === Number(id)) || null;
  const groupJson = g => (g ? {
    id: g.id, type: 'G', display_name: g.displayName, is_public: !!g.isPublic, avatar: avatarOf(g.id),
    statistics: { members: { count: g.memberCount || 0 } },
  } : null);

  // ---- Data ------------------------------------------------------------------------------------

  // { id, authorId, groupId, text, timestamp, likeIds, comments (count), shares (count) }
  db.posts = db.posts || [
    { id: 1101, authorId: 11, groupId: null, text: 'Great atmosphere at the stadium today! #matchday', timestamp: nowSec() - 1800, likeIds: [21], comments: 2, shares: 0 },
    { id: 1102, authorId: 21, groupId: null, text: 'Who is travelling to the away game? #awaydays', timestamp: nowSec() - 7200, likeIds: [], comments: 0, shares: 1 },
    { id: 1103, authorId: 11, groupId: 41, text: 'Supporters club meeting on Thursday. #matchday', timestamp: nowSec() - 86400, likeIds: [], comments: 0, shares: 0 },
  ];

  // membershipId -> [{ type, timestamp, is_read, groupId, content_data }]; filled on first read.
  db.notifications = db.notifications || {};

  // ---- JSON of the content ---------------------------------------------------------------------

  const postJson = (p, viewer) => ({
    id: p.id, content_type: 'post', media_type: 'text', timestamp: p.timestamp, text: { plain: p.text },
    author: memberJson(p.authorId), group: groupJson(groupById(p.groupId)),
    likes: { count: p.likeIds.length, membership_likes: !!viewer && p.likeIds.includes(viewer.id) },
    comments: { count: p.comments }, shares: { count: p.shares },
  });

  // Streams are kept by the scheduled streams routes (home-modules.js); their stored extras are
  // not sent. The member's one recorded stream is seeded here, as a member's streams list reads it.
  const recordedAt = new Date((nowSec() - 2 * 86400) * 1000).toISOString().replace(/\.\d+Z$/, 'Z');
  db.streams = db.streams || [
    { id: 1501, title: 'Away day vlog', description: 'Recorded on the coach to the away match.', author: memberJson(11), group: null,
      datetime: { created: { utc: recordedAt, utc_formatted: recordedAt }, start: { utc: recordedAt, utc_formatted: recordedAt } },
      thumbnails: null, hls: { live: null, recorded: 'https://media.example/streams/1501/recorded.m3u8' }, viewers: { count: 0 },
      is_online: false, duration: 1200, media_type: 'stream', content_type: 'stream' },
  ];
  const streams = () => db.streams || [];
  const streamJson = s => {
    const out = Object.assign({}, s);
    delete out.owner;
    delete out.scheduledStartMs;
    return out;
  };

  // Tags are kept by account-content.js as { text, groupId, membershipId, count }.
  const hashtags = () => db.hashtags || [];

  // ---- A member's posts, groups and streams ----------------------------------------------------

  api.get('/account/memberships/:id/posts/', req => {
    const viewer = viewerMembership(req);
    const posts = db.posts.filter(p => p.authorId === Number(req.params.id)).sort((a, b) => b.timestamp - a.timestamp);
    return page(posts.map(p => postJson(p, viewer)), req.query, 20);
  });

  api.get('/account/memberships/:id/groups/', req => {
    const id = Number(req.params.id);
    const mine = groups().filter(g => ((db.groupMembers || {})[g.id] || []).includes(id));
    return page(mine.map(groupJson), req.query, 20);
  });

  api.get('/account/memberships/:id/streams/', req => {
    const id = Number(req.params.id);
    return page(streams().filter(s => s.author && s.author.id === id).map(streamJson), req.query, 20);
  });

  // ---- Stream delete ---------------------------------------------------------------------------

  // Only a recorded stream can be deleted: a member's own, or a community or group stream by an
  // admin.
  const deleteStream = scope => req => {
    const viewer = viewerMembership(req);
    if (!viewer) return unauthorized();
    const list = streams();
    const index = list.findIndex(s => s.id === Number(req.params.id) &&
      (scope === 'group' ? s.group && s.group.id === Number(req.params.groupId)
        : scope === 'community' ? !s.author && !s.group : !s.group));
    if (index === -1) return api.error(404, 'Not found.');
    const stream = list[index];
    const isOwner = stream.author ? stream.author.id === viewer.id : viewer.role === 'admin';
    if (!isOwner) return api.error(403, 'You cannot delete this stream.');
    if (stream.is_online) return api.error(400, 'A live stream cannot be deleted.');
    list.splice(index, 1);
    return {};
  };
  api.post('/streams/:id/delete/', deleteStream('personal'));
  api.post('/community/streams/:id/delete/', deleteStream('community'));
  api.post('/groups/:groupId/streams/:id/delete/', deleteStream('group'));

  // ---- Group directory, account switcher -------------------------------------------------------

  // Members of a group whose name holds q; exclude_types drops memberships of those types.
  api.get('/groups/:groupId/search/', req => {
    if (!groupById(req.params.groupId)) return api.error(404, 'Not found.');
    const excluded = [].concat(req.query.exclude_types || []).join(',').split(',').filter(Boolean);
    const members = ((db.groupMembers || {})[req.params.groupId] || []).map(memberJson).filter(Boolean)
      .filter(m => !excluded.includes(m.type) && matches(m.display_name, req.query.q));
    return page(members, req.query, 20);
  });

  // Pages the account manages (explore pages with ownerAccountId set); none are seeded.
  const ownPages = account => (db.explorePeople || []).filter(p => p.type === 'P' && p.ownerAccountId === account.id);

  api.get('/account/identities/memberships/pages/', req => {
    if (!req.user) return unauthorized();
    return ownPages(req.user).map(p => ({ community: null, membership: memberJson(p.id), permissions: {} }));
  });

  // Switches to one of the account's pages, or to acting as the community (admins only).
  api.post('/account/identities/switch/', req => {
    const viewer = viewerMembership(req);
    if (!viewer) return unauthorized();
    const b = req.body || {};
    if (b.act_as_community === 'on' || b.act_as_community === true) {
      if (viewer.role !== 'admin') return api.error(403, 'You cannot act as this community.');
      const community = db.communities.find(c => c.id === Number(b.community_id || viewer.communityId));
      if (!community) return api.error(404, 'Not found.');
      return {
        community: db.communityJson(community),
        membership: { id: viewer.id, type: 'C', display_name: community.name, can_act_as_community: true },
        permissions: db.permissionsFor('admin'),
      };
    }
    const pageMembership = ownPages(req.user).find(p => p.id === Number(b.page_membership_id));
    if (!pageMembership) return api.error(400, 'That page is not one of yours.');
    return { community: null, membership: memberJson(pageMembership.id), permissions: {} };
  });

  // ---- Notifications ---------------------------------------------------------------------------

  // Each member is told about the community announcements there were at their first visit.
  function notificationsOf(membershipId) {
    if (!db.notifications[membershipId]) {
      db.notifications[membershipId] = (db.announcements || []).map(a => ({
        type: 'broadcast', timestamp: a.timestamp, is_read: false, groupId: null,
        content_data: { id: a.id, title: a.title, text: a.text, timestamp: a.timestamp, url: a.url || null, group: null },
      }));
    }
    return db.notifications[membershipId];
  }
  const notificationJson = n => ({ type: n.type, timestamp: n.timestamp, is_read: n.is_read, content_data: n.content_data });

  api.get('/account/memberships/notifications/', req => {
    const viewer = viewerMembership(req);
    if (!viewer) return unauthorized();
    const list = notificationsOf(viewer.id).slice().sort((a, b) => b.timestamp - a.timestamp);
    return page(list.map(notificationJson), req.query, 20);
  });

  api.get('/groups/:groupId/notifications/', req => {
    const viewer = viewerMembership(req);
    if (!viewer) return unauthorized();
    if (!groupById(req.params.groupId)) return api.error(404, 'Not found.');
    const list = notificationsOf(viewer.id).filter(n => n.groupId === Number(req.params.groupId));
    return page(list.map(notificationJson), req.query, 20);
  });

  // since=all marks every notification read.
  api.post('/account/memberships/notifications/read/', req => {
    const viewer = viewerMembership(req);
    if (!viewer) return unauthorized();
    if ((req.body || {}).since !== 'all') return api.error(400, 'since is required.');
    notificationsOf(viewer.id).forEach(n => { n.is_read = true; });
    return {};
  });

  // ---- Search ----------------------------------------------------------------------------------

  const peopleIds = () => db.memberships.map(m => m.id).concat((db.explorePeople || []).filter(p => p.type === 'M').map(p => p.id));
  const pageIds = () => (db.explorePeople || []).filter(p => p.type === 'P').map(p => p.id);
  const tagText = q => String(q || '').replace(/^#/, '');

  const searchResults = {
    people: req => peopleIds().map(memberJson).filter(m => m && matches(m.display_name, req.query.q)),
    pages: req => pageIds().map(memberJson).filter(m => m && matches(m.display_name, req.query.q)),
    groups: req => groups().filter(g => matches(g.displayName, req.query.q)).map(groupJson),
    posts: req => {
      const viewer = viewerMembership(req);
      return db.posts.filter(p => matches(p.text, req.query.q)).sort((a, b) => b.timestamp - a.timestamp).map(p => postJson(p, viewer));
    },
    tags: req => hashtags().filter(t => matches(t.text, tagText(req.query.q)))
      .filter((t, i, all) => all.findIndex(x => x.text === t.text) === i).map(t => ({ text: t.text })),
    streams: req => streams().filter(s => matches(s.title, req.query.q) || matches(s.description, req.query.q)).map(streamJson),
  };

  // One short page of every kind; each block carries its total count so the app can offer
  // "see all".
  api.get('/search/', req => {
    if (!req.query.q) return api.error(400, 'q is required.');
    const out = {};
    Object.keys(searchResults).forEach(kind => { out[kind] = page(searchResults[kind](req), req.query, 3); });
    return out;
  });
  Object.keys(searchResults).forEach(kind => {
    api.get('/search/' + kind + '/', req => page(searchResults[kind](req), req.query, 20));
  });

  // Names and tags that hold the typed text, at most limit of them.
  api.get('/search/suggestions', req => {
    const q = req.query.q;
    if (!q) return api.error(400, 'q is required.');
    const texts = [];
    peopleIds().concat(pageIds()).map(memberJson).filter(Boolean).forEach(m => texts.push(m.display_name));
    groups().forEach(g => texts.push(g.displayName));
    hashtags().forEach(t => texts.push('#' + t.text));
    const limit = Math.max(1, Number(req.query.limit) || 10);
    return texts.filter((t, i) => t && texts.indexOf(t) === i && matches(t, tagText(q))).slice(0, limit).map(text => ({ text }));
  });

  // ---- Album items: comments, likes and deletes ------------------------------------------------

  // The album of a request in its scope: a group's, the community's (no author, no group) or a
  // member's own.
  const albumFor = scope => req => {
    const album = (db.albums || []).find(a => a.id === Number(req.params.albumId));
    if (!album) return null;
    if (scope === 'group') return album.groupId === Number(req.params.groupId) ? album : null;
    if (scope === 'community') return !album.groupId && !album.authorId ? album : null;
    return album.authorId ? album : null;
  };

  // Registers one handler under the member, community and group paths of an album route.
  function albumRoute(method, suffix, handler) {
    [['member', '/albums/:albumId'], ['community', '/community/albums/:albumId'], ['group', '/groups/:groupId/albums/:albumId']]
      .forEach(([scope, prefix]) => {
        const find = albumFor(scope);
        api[method](prefix + suffix, req => {
          const album = find(req);
          return album ? handler(req, album) : api.error(404, 'No such album.');
        });
      });
  }

  const findContent = (album, req) => {
    const content = album.contents.find(c => c.id === Number(req.params.contentId)) || null;
    if (content) {
      content.likeIds = content.likeIds || [];
      content.comments = content.comments || [];
    }
    return content;
  };
  const findComment = (content, req) => content.comments.find(c => c.id === Number(req.params.commentId)) || null;

  const commentJson = (c, viewer) => ({
    id: c.id, author: c.authorId ? memberJson(c.authorId) : null, text: { plain: c.text }, created: c.created,
    likes: { count: c.likeIds.length, membership_likes: !!viewer && c.likeIds.includes(viewer.id) },
  });

  // Only the uploader may delete; community items need an admin.
  const canManage = (viewer, authorId) => !!viewer && (authorId ? authorId === viewer.id : viewer.role === 'admin');

  albumRoute('post', '/delete/', (req, album) => {
    const viewer = viewerMembership(req);
    if (!viewer) return unauthorized();
    if (!canManage(viewer, album.authorId)) return api.error(403, 'You cannot delete this album.');
    db.albums.splice(db.albums.indexOf(album), 1);
    return {};
  });

  albumRoute('post', '/contents/:contentId/delete/', (req, album) => {
    const viewer = viewerMembership(req);
    if (!viewer) return unauthorized();
    const content = findContent(album, req);
    if (!content) return api.error(404, 'No such album item.');
    if (!canManage(viewer, content.authorId)) return api.error(403, 'You cannot delete this item.');
    album.contents.splice(album.contents.indexOf(content), 1);
    return {};
  });

  // A like is added once; taking back a like that is not there is refused.
  const toggleLike = (list, viewer, like) => {
    const has = list.includes(viewer.id);
    if (like && has) return api.error(400, 'You already like this.');
    if (!like && !has) return api.error(400, 'You do not like this.');
    if (like) list.push(viewer.id); else list.splice(list.indexOf(viewer.id), 1);
    return { count: list.length, membership_likes: like };
  };

  [true, false].forEach(like => {
    const action = like ? 'create' : 'delete';
    albumRoute('post', '/contents/:contentId/likes/' + action + '/', (req, album) => {
      const viewer = viewerMembership(req);
      if (!viewer) return unauthorized();
      const content = findContent(album, req);
      return content ? toggleLike(content.likeIds, viewer, like) : api.error(404, 'No such album item.');
    });
    albumRoute('post', '/contents/:contentId/comments/:commentId/likes/' + action + '/', (req, album) => {
      const viewer = viewerMembership(req);
      if (!viewer) return unauthorized();
      const content = findContent(album, req);
      const comment = content && findComment(content, req);
      return comment ? toggleLike(comment.likeIds, viewer, like) : api.error(404, 'No such comment.');
    });
  });

  albumRoute('get', '/contents/:contentId/likes/', (req, album) => {
    const content = findContent(album, req);
    return content ? page(content.likeIds.map(memberJson).filter(Boolean), req.query, 20) : api.error(404, 'No such album item.');
  });

  // Comments oldest first, as the comments panel lists them.
  albumRoute('get', '/contents/:contentId/comments/', (req, album) => {
    const content = findContent(album, req);
    if (!content) return api.error(404, 'No such album item.');
    const viewer = viewerMembership(req);
    return page(content.comments.slice().sort((a, b) => a.created - b.created).map(c => commentJson(c, viewer)), req.query, 20);
  });

  albumRoute('post', '/contents/:contentId/comments/create/', (req, album) => {
    const viewer = viewerMembership(req);
    if (!viewer) return unauthorized();
    const content = findContent(album, req);
    if (!content) return api.error(404, 'No such album item.');
    const text = typeof (req.body || {}).text === 'string' ? req.body.text.trim() : '';
    if (!text) return api.error(400, 'Please correct the errors below.', { errors: { text: ['This field is required.'] } });
    const comment = { id: db.nextId(), authorId: viewer.id, text, created: nowSec(), likeIds: [] };
    content.comments.push(comment);
    return { data: commentJson(comment, viewer) };
  });

  albumRoute('post', '/contents/:contentId/comments/:commentId/delete/', (req, album) => {
    const viewer = viewerMembership(req);
    if (!viewer) return unauthorized();
    const content = findContent(album, req);
    const comment = content && findComment(content, req);
    if (!comment) return api.error(404, 'No such comment.');
    if (comment.authorId !== viewer.id) return api.error(403, 'You can only delete your own comments.');
    content.comments.splice(content.comments.indexOf(comment), 1);
    return {};
  });
};
