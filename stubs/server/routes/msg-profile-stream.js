// Messages (threads, thread details, sending, starting a thread, deleting), profile pieces
// (avatar and cover photo uploads, muting a member, the full profile JSON) and live streaming
// (stream settings per target, going live, stream search and details, viewers, muting viewers,
// the members tagged on a stream marker) for the stand-in API server. New messages and stream
// muting are pushed to the realtime namespaces of sockets.js when it is loaded (db.realtime).
// Answers use the JSON field names the app's Gson models read; paged lists are
// { data: [...], paginator: { num_pages, count } } unless the app reads a plain array.

module.exports = (api, db) => {
  const iso = ms => new Date(ms).toISOString().replace(/\.\d{3}Z$/, 'Z');
  const utc = ms => ({ utc: iso(ms), utc_formatted: iso(ms) });
  const unauthorized = () => api.error(401, 'Authentication credentials were not provided.');
  const asIds = v => (v === undefined || v === null || v === '' ? [] : [].concat(v))
    .join(',').split(',').map(s => Number(String(s).trim())).filter(n => Number.isInteger(n) && n > 0);
  const isOn = v => v === 'on' || v === 'true' || v === true;
  const isFile = v => v && typeof v === 'object' && v.filename !== undefined;

  const page = api.page;

  // ---- Data -------------------------------------------------------------------------------------

  // A second member who can sign in, so a conversation can be followed from both sides.
  if (!db.accounts.some(a => a.id === 2)) {
    db.accounts.push({ id: 2, username: 'friend@example.com', email: 'friend@example.com', password: 'password123', firstName: 'Jamie', lastName: 'Friend' });
  }
  if (!db.memberships.some(m => m.id === 12)) {
    db.memberships.push({ id: 12, accountId: 2, communityId: 1, isDefault: true, pointsBalance: 0 });
  }

  // membership id -> { small, large, original } after an avatar upload; -> url after a cover upload
  db.memberAvatars = db.memberAvatars || {};
  db.memberCovers = db.memberCovers || {};
  // membership id -> ids of the members it muted (their posts stay out of its feed)
  db.memberMutes = db.memberMutes || {};
  // { id, reportedId, membershipId (the reporter) }
  db.memberReports = db.memberReports || [];

  // Conversations: participantIds (membership ids), messages oldest first, and the members who
  // deleted the conversation from their list (it comes back for them with the next message).
  const now = Date.now();
  db.messageThreads = db.messageThreads || [
    {
      id: 'c' + db.nextId(), participantIds: [11, 12], deletedFor: [],
      messages: [
        { id: 'm' + db.nextId(), authorId: 12, text: 'Are you going to the season opener?', timestamp: now - 2 * 3600 * 1000 },
        { id: 'm' + db.nextId(), authorId: 11, text: 'Yes, see you at the Stadium Bar.', timestamp: now - 3600 * 1000 },
      ],
    },
  ];

  // Live stream settings per owner ('M<id>', 'C', 'G<id>', 'G<id>:M<id>', as in db.streams).
  db.streamSettings = db.streamSettings || {};
  db.streams = db.streams || [];
  // stream id -> membership ids muted in its chat
  db.streamMutes = db.streamMutes || {};
  // stream id -> membership ids watching now (kept by sockets.js)
  db.streamViewerIds = db.streamViewerIds || {};
  // stream id -> markers set in it, each with the membership ids tagged on it (1501 is the member's
  // recorded stream, seeded by feed-search.js)
  db.streamMarkers = db.streamMarkers || { 1501: [{ id: 1511, taggedIds: [12, 21, 22] }] };

  // ---- People -----------------------------------------------------------------------------------

  const viewerMembership = api.actingMembership;

  function person(id) {
    const m = db.memberships.find(x => x.id === Number(id));
    if (m) {
      const a = db.accounts.find(x => x.id === m.accountId) || {};
      const name = m.displayName || [a.firstName, a.lastName].filter(Boolean).join(' ') || a.username || '';
      return { id: m.id, type: 'M', displayName: name, firstName: a.firstName || null, lastName: a.lastName || null, account: a };
    }
    const p = (db.explorePeople || []).find(x => x.id === Number(id));
    if (p) {
      const name = p.displayName || [p.firstName, p.lastName].filter(Boolean).join(' ');
      return { id: p.id, type: p.type || 'M', displayName: name, firstName: p.firstName || null, lastName: p.lastName || null, account: null };
    }
    return null;
  }

  const avatarOf = id => db.memberAvatars[id] || null;

  // The short form of a member the app shows in rows: messages, chat, viewers.
  function memberSummary(id) {
    const p = person(id);
    if (!p) return null;
    return {
      id: p.id, type: p.type, display_name: p.displayName, first_name: p.firstName, last_name: p.lastName,
      title: (p.account && p.account.profile && p.account.profile.title) || '', avatar: avatarOf(p.id), content_type: 'membership',
    };
  }
  db.memberSummary = memberSummary;

  const followersOf = id => Object.keys(db.memberFollows || {}).filter(f => (db.memberFollows[f] || []).includes(id)).length;
  const followingOf = id => ((db.memberFollows || {})[id] || []).length;

  // The whole profile of a member as ProfileFragment reads it.
  function profileJson(id, viewerId) {
    const p = person(id);
    if (!p) return null;
    const profile = (p.account && p.account.profile) || {};
    const cover = db.memberCovers[p.id];
    return Object.assign(memberSummary(p.id), {
      // Every member's avatar URLs (db.avatarUrls, from feed-search.js) until an upload replaces them.
      avatar: avatarOf(p.id) || db.avatarUrls(p.id),
      title: profile.title || null,
      info: profile.info || null,
      address: profile.address || null, city: profile.city || null, state: profile.state || null, zip_code: profile.zip || null,
      birthday: profile.birthday || null, gender: profile.gender || null, url: profile.url || null,
      phone_number: profile.phone_number || null, phone_number_ext: profile.phone_number_ext || null,
      email_address: profile.displayed_email_address || null,
      tags: profile.tags || [],
      community_role: 'Member',
      is_following: viewerId != null && ((db.memberFollows || {})[viewerId] || []).includes(p.id),
      is_muted: viewerId != null && (db.memberMutes[viewerId] || []).includes(p.id),
      can_follow: viewerId != null && viewerId !== p.id,
      can_block: viewerId != null && viewerId !== p.id,
      cover_photo: cover ? { image: { universal: cover }, set_mobile: true, position: { web: { y: 0 } } } : null,
      statistics: { followers: { count: followersOf(p.id) }, following: { count: followingOf(p.id) } },
    });
  }
  db.profileJson = profileJson;

  // ---- Messages ---------------------------------------------------------------------------------

  const threadById = id => db.messageThreads.find(t => t.id === String(id));
  const lastMessage = t => t.messages[t.messages.length - 1] || null;

  function messageJson(t, m) {
    return {
      message_id: m.id, thread_id: t.id, author_id: m.authorId, author: memberSummary(m.authorId),
      text: { plain: m.text, rich: m.text }, media: [], timestamp: m.timestamp, read: true,
    };
  }

  function threadJson(t) {
    const last = lastMessage(t);
    return {
      id: t.id,
      participants: t.participantIds.map(memberSummary).filter(Boolean),
      latest: last ? last.timestamp : 0,
      preview: last ? last.text : '',
    };
  }

  const visibleThreads = viewerId => db.messageThreads
    .filter(t => t.participantIds.includes(viewerId) && t.messages.length && !t.deletedFor.includes(viewerId))
    .sort((a, b) => lastMessage(b).timestamp - lastMessage(a).timestamp);

  // The thread list is read as a plain array.
  api.get('/messages/threads/', req => {
    const me = viewerMembership(req);
    if (!me) return unauthorized();
    return page(visibleThreads(me.id).map(threadJson), req.query, 20).data;
  });

  api.get('/messages/threads/:id/', req => {
    const me = viewerMembership(req);
    if (!me) return unauthorized();
    const t = threadById(req.params.id);
    if (!t || !t.participantIds.includes(me.id)) return api.error(404, 'Conversation not found.');
    const newestFirst = t.messages.slice().reverse().map(m => messageJson(t, m));
    return Object.assign({ thread: threadJson(t) }, page(newestFirst, req.query, 30));
  });

  // Sends a message to an existing conversation (thread_id) or to a set of members
  // (participants), whose conversation is reused when it exists.
  api.post('/messages/threads/messages/create/', req => {
    const me = viewerMembership(req);
    if (!me) return unauthorized();
    const b = req.body || {};
    const text = typeof b.text === 'string' ? b.text.trim() : '';
    if (!text) return api.error(400, 'Message text is required.', { errors: { text: [{ code: 'required', message: 'This field is required.' }] } });

    let t;
    if (b.thread_id !== undefined && b.thread_id !== '') {
      t = threadById(b.thread_id);
      if (!t || !t.participantIds.includes(me.id)) return api.error(404, 'Conversation not found.');
    } else {
      const recipients = asIds(b.participants).filter(id => id !== me.id);
      if (!recipients.length) return api.error(400, 'Add at least one recipient.', { errors: { participants: [{ code: 'required', message: 'This field is required.' }] } });
      const unknown = recipients.filter(id => !person(id));
      if (unknown.length) return api.error(400, 'Unknown recipient: ' + unknown.join(', '));
      const members = Array.from(new Set(recipients.concat([me.id]))).sort((x, y) => x - y);
      t = db.messageThreads.find(x => x.participantIds.length === members.length
        && x.participantIds.slice().sort((p, q) => p - q).every((id, i) => id === members[i]));
      if (!t) {
        t = { id: 'c' + db.nextId(), participantIds: members, deletedFor: [], messages: [] };
        db.messageThreads.push(t);
      }
    }

    const message = { id: 'm' + db.nextId(), authorId: me.id, text, timestamp: Date.now() };
    t.messages.push(message);
    // A conversation someone deleted shows up again for them with the new message.
    t.deletedFor = [];

    const out = { message: messageJson(t, message), thread: threadJson(t) };
    if (db.realtime) db.realtime.emitToThread(t.id, 'new message', out);
    return { status: 201, body: out };
  });

  // Removes the conversation from the member's own list only.
  api.post('/messages/threads/:id/delete/', req => {
    const me = viewerMembership(req);
    if (!me) return unauthorized();
    const t = threadById(req.params.id);
    if (!t || !t.participantIds.includes(me.id)) return api.error(404, 'Conversation not found.');
    if (!t.deletedFor.includes(me.id)) t.deletedFor.push(me.id);
    return {};
  });

  api.post('/messages/threads/:id/messages/:messageId/delete/', req => {
    const me = viewerMembership(req);
    if (!me) return unauthorized();
    const t = threadById(req.params.id);
    if (!t || !t.participantIds.includes(me.id)) return api.error(404, 'Conversation not found.');
    const m = t.messages.find(x => x.id === req.params.messageId);
    if (!m) return api.error(404, 'Message not found.');
    if (m.authorId !== me.id) return api.error(403, 'You can only delete your own messages.');
    t.messages = t.messages.filter(x => x !== m);
    return {};
  });

  // ---- Profile ----------------------------------------------------------------------------------

  api.post('/settings/membership/avatar/update/', req => {
    const me = viewerMembership(req);
    if (!me) return unauthorized();
    if (!isFile((req.body || {}).avatar)) return api.error(400, 'Please choose an image.', { errors: { avatar: [{ code: 'required', message: 'This field is required.' }] } });
    const base = 'https://media.example/avatars/' + me.id + '/' + db.nextId();
    db.memberAvatars[me.id] = { small: base + '/small.jpg', large: base + '/large.jpg', original: base + '/original.jpg' };
    return { avatar: db.memberAvatars[me.id] };
  });

  api.post('/settings/membership/cover/update/', req => {
    const me = viewerMembership(req);
    if (!me) return unauthorized();
    if (!isFile((req.body || {}).cover_photo)) return api.error(400, 'Please choose an image.', { errors: { cover_photo: [{ code: 'required', message: 'This field is required.' }] } });
    db.memberCovers[me.id] = 'https://media.example/covers/' + me.id + '/' + db.nextId() + '.jpg';
    return { data: profileJson(me.id, me.id) };
  });

  const mute = doMute => req => {
    const me = viewerMembership(req);
    if (!me) return unauthorized();
    const id = Number(req.params.id);
    if (!person(id)) return api.error(404, 'Member not found.');
    if (id === me.id) return api.error(400, 'You cannot mute yourself.');
    const list = db.memberMutes[me.id] || [];
    db.memberMutes[me.id] = doMute ? (list.includes(id) ? list : list.concat([id])) : list.filter(x => x !== id);
    return profileJson(id, me.id);
  };
  api.post('/account/memberships/:id/mutes/create/', mute(true));
  api.post('/account/memberships/:id/mutes/delete/', mute(false));

  // A report of a member, one per reporter and member (as for events).
  api.post('/flags/memberships/:id/create/', req => {
    const me = viewerMembership(req);
    if (!me) return unauthorized();
    const id = Number(req.params.id);
    if (!person(id)) return api.error(404, 'Member not found.');
    if (db.memberReports.some(r => r.reportedId === id && r.membershipId === me.id)) {
      return api.error(400, 'You have already reported this member.');
    }
    db.memberReports.push({ id: db.nextId(), reportedId: id, membershipId: me.id });
    return {};
  });

  // ---- Live streams -----------------------------------------------------------------------------

  const groupById = id => (db.exploreGroups || []).find(g => g.id === Number(id)) || null;
  const groupSummary = g => g && { id: g.id, type: 'G', display_name: g.displayName, is_public: !!g.isPublic, avatar: null };

  // Who a settings endpoint belongs to, and the author and group a stream from it gets.
  const targets = {
    personal: req => { const me = viewerMembership(req); return { owner: 'M' + me.id, authorId: me.id, group: null }; },
    community: () => ({ owner: 'C', authorId: null, group: null }),
    group: req => ({ owner: 'G' + req.params.groupId, authorId: null, group: groupById(req.params.groupId) }),
    groupPersonal: req => {
      const me = viewerMembership(req);
      return { owner: 'G' + req.params.groupId + ':M' + me.id, authorId: me.id, group: groupById(req.params.groupId) };
    },
  };

  function settingsJson(s) {
    return {
      title: s.title || '', description: s.description || '', is_chat_enabled: s.isChatEnabled !== false,
      keep_recording: !!s.keepRecording, post_to_feed: !!s.postToFeed, category: s.category || null, event_id: s.eventId || null,
    };
  }

  const getSettings = kind => req => {
    if (!viewerMembership(req)) return unauthorized();
    const t = targets[kind](req);
    if (kind.startsWith('group') && !t.group) return api.error(404, 'Not found.');
    return settingsJson(db.streamSettings[t.owner] || {});
  };

  // Saving the settings is the step the broadcaster takes right before it starts publishing, so
  // it also puts the owner's new live stream online (ending the one it had).
  const updateSettings = kind => req => {
    if (!viewerMembership(req)) return unauthorized();
    const t = targets[kind](req);
    if (kind.startsWith('group') && !t.group) return api.error(404, 'Not found.');
    const b = req.body || {};
    const title = typeof b.title === 'string' ? b.title.trim() : '';
    if (title.length > 100) return api.error(400, 'Ensure the title has no more than 100 characters.', { errors: { title: [{ code: 'max_length', message: 'Ensure this field has no more than 100 characters.' }] } });
    let category = null;
    if (b.category !== undefined && b.category !== '' && Number(b.category) !== -1) {
      const c = (db.categories || []).find(x => x.id === Number(b.category) && x.type === 'S');
      if (!c) return api.error(400, 'Select a valid category.', { errors: { category: [{ code: 'invalid_choice', message: 'Select a valid choice.' }] } });
      category = { id: c.id, name: c.name };
    }
    const s = {
      title, description: typeof b.description === 'string' ? b.description : '',
      isChatEnabled: isOn(b.is_chat_enabled), keepRecording: isOn(b.keep_recording), postToFeed: isOn(b.post_to_feed),
      category, eventId: b.event_id !== undefined && b.event_id !== '' ? Number(b.event_id) : null,
    };
    db.streamSettings[t.owner] = s;

    db.streams.filter(x => x.owner === t.owner && x.is_online).forEach(x => { x.is_online = false; });
    const id = db.nextId();
    db.streams.push({
      id, title: s.title, description: s.description,
      author: t.authorId ? memberSummary(t.authorId) : null, group: groupSummary(t.group),
      key: 'live-' + id + '-' + Math.random().toString(36).slice(2, 10),
      is_online: true, is_chat_enabled: s.isChatEnabled, keep_recording: s.keepRecording, post_to_feed: s.postToFeed,
      category: s.category, media_type: 'stream', current_time: 0, duration: 0,
      datetime: { created: utc(Date.now()), start: utc(Date.now()) },
      hls: { live: 'https://media.example/streams/' + id + '/live.m3u8', recorded: s.keepRecording ? 'https://media.example/streams/' + id + '/recorded.m3u8' : null },
      thumbnails: null, viewers: { count: 0 },
      owner: t.owner,
    });
    return settingsJson(s);
  };

  [['/settings/streams/dashboard/update/', 'personal'],
    ['/community/settings/streams/dashboard/update/', 'community'],
    ['/groups/:groupId/settings/streams/dashboard/update/', 'group'],
    ['/groups/:groupId/membership/settings/streams/dashboard/update/', 'groupPersonal']].forEach(([path, kind]) => {
    api.get(path, getSettings(kind));
    api.post(path, updateSettings(kind));
  });

  function liveStreamJson(s) {
    const out = Object.assign({}, s);
    delete out.owner;
    delete out.scheduledStartMs;
    out.viewers = { count: (db.streamViewerIds[s.id] || []).length };
    return out;
  }

  // The broadcaster's look-up of the stream it just started: "community", "group" (group_id) or
  // "live" streams of a member (membership_id, within group_id when given), newest first.
  api.get('/streams/search/', req => {
    if (!viewerMembership(req)) return unauthorized();
    const filters = [].concat(req.query.filters || []);
    const groupId = req.query.group_id !== undefined ? Number(req.query.group_id) : null;
    const memberId = req.query.membership_id !== undefined ? Number(req.query.membership_id) : null;
    let found = db.streams.filter(s => s.is_online);
    if (filters.includes('community')) found = found.filter(s => !s.author && !s.group);
    else if (filters.includes('group')) found = found.filter(s => !s.author && s.group && s.group.id === groupId);
    else {
      if (memberId !== null) found = found.filter(s => s.author && s.author.id === memberId);
      found = found.filter(s => (groupId !== null ? s.group && s.group.id === groupId : !s.group));
    }
    found = found.slice().sort((a, b) => b.id - a.id);
    return { data: found.map(liveStreamJson) };
  });

  // Stream lookups by kind: member streams have an author and no group, community streams
  // neither, group streams their group.
  const findStream = kind => req => {
    const s = db.streams.find(x => x.id === Number(req.params.id));
    if (!s) return null;
    if (kind === 'group') return s.group && s.group.id === Number(req.params.groupId) ? s : null;
    if (kind === 'community') return !s.group && !s.author ? s : null;
    return !s.group ? s : null;
  };

  const streamKinds = [['', 'member'], ['/community', 'community'], ['/groups/:groupId', 'group']];

  streamKinds.forEach(([prefix, kind]) => {
    api.get(prefix + '/streams/:id/', req => {
      if (!viewerMembership(req)) return unauthorized();
      const s = findStream(kind)(req);
      return s ? liveStreamJson(s) : api.error(404, 'Stream not found.');
    });

    api.get(prefix + '/streams/:id/viewers/', req => {
      if (!viewerMembership(req)) return unauthorized();
      const s = findStream(kind)(req);
      if (!s) return api.error(404, 'Stream not found.');
      const muted = db.streamMutes[s.id] || [];
      const viewers = (db.streamViewerIds[s.id] || []).map(id => Object.assign(memberSummary(id) || { id }, { stream: { is_muted: muted.includes(id) } }));
      return page(viewers, req.query, 20);
    });
  });

  // The members tagged on one marker of a stream.
  api.get('/streams/:id/markers/:markerId/tagged-members/', req => {
    if (!viewerMembership(req)) return unauthorized();
    const s = findStream('member')(req);
    const marker = s && (db.streamMarkers[s.id] || []).find(x => x.id === Number(req.params.markerId));
    if (!marker) return api.error(404, 'Marker not found.');
    return page(marker.taggedIds.map(memberSummary).filter(Boolean), req.query, 20);
  });

  const canModerate = (req, s) => {
    const me = viewerMembership(req);
    // A member stream is moderated by its author; community and group streams by their admins,
    // which every signed-in member is taken to be here.
    return me && (!s.author || s.author.id === me.id);
  };

  const mutedList = kind => req => {
    if (!viewerMembership(req)) return unauthorized();
    const s = findStream(kind)(req);
    if (!s) return api.error(404, 'Stream not found.');
    const muted = (db.streamMutes[s.id] || []).map(id => Object.assign(memberSummary(id) || { id }, { stream: { is_muted: true } }));
    return page(muted, req.query, 20);
  };

  const setMuted = (kind, doMute) => req => {
    if (!viewerMembership(req)) return unauthorized();
    const s = findStream(kind)(req);
    if (!s) return api.error(404, 'Stream not found.');
    if (!canModerate(req, s)) return api.error(403, 'Only the streamer can mute viewers.');
    const memberId = Number(req.params.memberId);
    if (!person(memberId)) return api.error(404, 'Member not found.');
    const list = db.streamMutes[s.id] || [];
    db.streamMutes[s.id] = doMute ? (list.includes(memberId) ? list : list.concat([memberId])) : list.filter(x => x !== memberId);
    if (db.realtime) {
      const p = person(memberId);
      db.realtime.emitToStream(s.key, 'stream muting', { data: [{ message: { muted: doMute, author: { id: memberId, display_name: p.displayName } } }] });
    }
    return {};
  };

  api.get('/streams/:id/viewers/muted/', mutedList('member'));
  api.get('/community/streams/:id/viewers/muted/', mutedList('community'));
  api.get('/groups/:groupId/streams/:id/chat/muted/', mutedList('group'));
  api.post('/streams/:id/viewers/:memberId/mute/', setMuted('member', true));
  api.post('/streams/:id/viewers/:memberId/unmute/', setMuted('member', false));
  api.post('/community/streams/:id/viewers/:memberId/mute/', setMuted('community', true));
  api.post('/community/streams/:id/viewers/:memberId/unmute/', setMuted('community', false));
  api.post('/groups/:groupId/streams/:id/chat/:memberId/mute/', setMuted('group', true));
  api.post('/groups/:groupId/streams/:id/chat/:memberId/unmute/', setMuted('group', false));
};
