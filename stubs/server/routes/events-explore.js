// Events (calendar and group events, attendance, invitations, sharing, reports) and Explore
// (featured media, events, groups, pages, people, following a member) for the stand-in API server.
// Answers use the JSON field names the app's Gson models read; lists are paged as
// { data: [...], paginator: { num_pages, count } }.

module.exports = (api, db) => {
  const DAY = 24 * 3600 * 1000;
  const iso = ms => new Date(ms).toISOString().replace(/\.\d{3}Z$/, 'Z');
  const utc = ms => ({ utc: iso(ms), utc_formatted: iso(ms) });

  // Members and pages shown in Explore, besides the community memberships of db.js.
  db.explorePeople = db.explorePeople || [
    { id: 21, type: 'M', firstName: 'Alex', lastName: 'Rivers' },
    { id: 22, type: 'M', firstName: 'Jo', lastName: 'Banks' },
    { id: 23, type: 'M', firstName: 'Kim', lastName: 'Hale' },
    { id: 31, type: 'P', displayName: 'Community News' },
    { id: 32, type: 'P', displayName: 'Match Day' },
  ];
  // followerMembershipId -> [followed membership ids]
  db.memberFollows = db.memberFollows || {};

  db.exploreGroups = db.exploreGroups || [
    { id: 41, displayName: 'Supporters Club', isPublic: true, memberCount: 120 },
    { id: 42, displayName: 'Volunteers', isPublic: false, memberCount: 35 },
    { id: 43, displayName: 'Away Travel', isPublic: true, memberCount: 64 },
  ];

  const now = Date.now();
  // authorId: membership id of the host (null for a community event).
  db.events = db.events || [
    { id: 101, title: 'Season Opener Meetup', address: '1 Stadium Way, Springfield', latitude: '40.7128', longitude: '-74.0060',
      locationName: 'Stadium Bar', description: 'Meet before the first match of the season.', start: now + 3 * DAY, end: now + 3 * DAY + 4 * 3600 * 1000,
      authorId: 11, groupId: null, parentId: null, isPublic: true, invitationOptions: 'A', isFeatured: true, isAllDay: false,
      attendeeIds: [21, 22], taggedGroupIds: [41] },
    { id: 102, title: 'Pre-match Talk', address: '1 Stadium Way, Springfield', latitude: '40.7128', longitude: '-74.0060',
      locationName: 'Stadium Bar', description: 'A short talk with the coaching staff.', start: now + 3 * DAY + 3600 * 1000, end: now + 3 * DAY + 2 * 3600 * 1000,
      authorId: 11, groupId: null, parentId: 101, isPublic: true, invitationOptions: 'A', isFeatured: false, isAllDay: false,
      attendeeIds: [], taggedGroupIds: [] },
    { id: 103, title: 'Fan Zone Games', address: 'North Stand Plaza', latitude: null, longitude: null,
      locationName: null, description: '', start: now + 3 * DAY + 2 * 3600 * 1000, end: null,
      authorId: 11, groupId: null, parentId: 101, isPublic: true, invitationOptions: 'A', isFeatured: false, isAllDay: false,
      attendeeIds: [23], taggedGroupIds: [] },
    { id: 104, title: 'Volunteer Briefing', address: 'Club Office', latitude: null, longitude: null,
      locationName: null, description: 'Invitation only.', start: now + 7 * DAY, end: now + 7 * DAY + 2 * 3600 * 1000,
      authorId: 21, groupId: 42, parentId: null, isPublic: false, invitationOptions: 'I', isFeatured: false, isAllDay: false,
      attendeeIds: [21], taggedGroupIds: [], invitations: [{ id: 501, membershipId: 11, accepted: null, declined: null }] },
    { id: 105, title: 'Away Day Coach Trip', address: 'Central Coach Station', latitude: '51.5072', longitude: '-0.1276',
      locationName: 'Central Coach Station', description: 'Coach leaves at 8am sharp.', start: now + 14 * DAY, end: now + 14 * DAY + 12 * 3600 * 1000,
      authorId: null, groupId: 43, parentId: null, isPublic: true, invitationOptions: 'A', isFeatured: false, isAllDay: true,
      attendeeIds: [], taggedGroupIds: [] },
    { id: 106, title: 'End of Season Awards', address: 'Club Hall', latitude: null, longitude: null,
      locationName: null, description: 'Awards night.', start: now - 10 * DAY, end: now - 10 * DAY + 3 * 3600 * 1000,
      authorId: 11, groupId: null, parentId: null, isPublic: true, invitationOptions: 'A', isFeatured: false, isAllDay: false,
      attendeeIds: [11, 22], taggedGroupIds: [] },
  ];
  db.eventShares = db.eventShares || [];
  db.eventReports = db.eventReports || [];

  db.exploreMedia = db.exploreMedia || [
    { id: 201, content_type: 'stream', media_type: 'stream', title: 'Training Session', is_online: true,
      thumbnails: { medium_square: 'https://media.example/streams/201/medium_square.jpg' } },
    { id: 202, content_type: 'stream', media_type: 'stream', title: 'Match Highlights', is_online: false,
      thumbnails: { medium_square: 'https://media.example/streams/202/medium_square.jpg' } },
  ];

  // --- helpers ---

  const viewerMembershipId = req => {
    if (!req.user) return null;
    const m = db.memberships.find(x => x.accountId === req.user.id && x.isDefault)
      || db.memberships.find(x => x.accountId === req.user.id);
    return m ? m.id : null;
  };

  const allPeople = () => {
    const fromAccounts = db.memberships.map(m => {
      const a = db.accounts.find(x => x.id === m.accountId) || {};
      return { id: m.id, type: 'M', firstName: a.firstName, lastName: a.lastName };
    });
    return fromAccounts.concat(db.explorePeople.filter(p => !fromAccounts.some(f => f.id === p.id)));
  };

  const membershipJson = (id, viewerId) => {
    const p = allPeople().find(x => x.id === id);
    if (!p) return null;
    const displayName = p.displayName || [p.firstName, p.lastName].filter(Boolean).join(' ');
    return {
      id: p.id, type: p.type, display_name: displayName, first_name: p.firstName || null, last_name: p.lastName || null,
      avatar: { small: 'https://media.example/avatars/' + p.id + '/small.jpg', large: 'https://media.example/avatars/' + p.id + '/large.jpg' },
      is_following: viewerId != null && (db.memberFollows[viewerId] || []).includes(p.id),
      can_follow: viewerId != null && viewerId !== p.id,
      content_type: 'membership',
    };
  };

  const groupJson = g => g && ({
    id: g.id, type: 'group', display_name: g.displayName, is_public: g.isPublic,
    avatar: { small: 'https://media.example/groups/' + g.id + '/small.jpg', large: 'https://media.example/groups/' + g.id + '/large.jpg' },
  });
  const findGroup = id => db.exploreGroups.find(g => g.id === id) || null;

  const pendingInvitation = (ev, viewerId) =>
    (ev.invitations || []).find(i => i.membershipId === viewerId && !i.accepted && !i.declined) || null;

  // A private event is visible to its host, attendees and invitees only.
  const canSee = (ev, viewerId) => ev.isPublic || (viewerId != null && (ev.authorId === viewerId
    || ev.attendeeIds.includes(viewerId) || (ev.invitations || []).some(i => i.membershipId === viewerId)));

  const eventJson = (ev, viewerId, nested) => {
    const invitation = pendingInvitation(ev, viewerId);
    const parent = ev.parentId ? db.events.find(e => e.id === ev.parentId) : null;
    const image = 'https://media.example/events/' + ev.id;
    return {
      id: ev.id, title: ev.title, address: ev.address, timezone: 'UTC', latitude: ev.latitude, longitude: ev.longitude,
      author: ev.authorId ? membershipJson(ev.authorId, viewerId) : null,
      attendees: { count: ev.attendeeIds.length, membership_attends: viewerId != null && ev.attendeeIds.includes(viewerId) },
      image: { images: { thumbnails: { mobile: image + '/mobile.jpg', web: image + '/web.jpg', universal: image + '/universal.jpg', thumbnail: image + '/thumbnail.jpg' } } },
      group: groupJson(findGroup(ev.groupId)),
      description: { plain: ev.description },
      datetime: { start: utc(ev.start), end: ev.end ? utc(ev.end) : null },
      invitation: invitation && { id: invitation.id, accepted: null, declined: null },
      invitation_options: ev.invitationOptions,
      is_all_day: ev.isAllDay,
      can_invite: viewerId != null && (ev.authorId === viewerId || (ev.isPublic && ev.attendeeIds.includes(viewerId))),
      is_host: viewerId != null && ev.authorId === viewerId,
      is_public: ev.isPublic,
      location_name: ev.locationName,
      content_type: 'event',
      media_type: 'event',
      is_featured: ev.isFeatured,
      parent_event: parent && !nested ? eventJson(parent, viewerId, true) : null,
      sub_events: { count: db.events.filter(e => e.parentId === ev.id).length },
      tagged_groups: { count: ev.taggedGroupIds.length, data: ev.taggedGroupIds.map(findGroup).filter(Boolean).map(groupJson) },
    };
  };

  // Repeated query parameters may arrive as an array or, when only the last is kept, a string.
  const values = v => (v === undefined ? [] : Array.isArray(v) ? v : String(v).split(',')).filter(x => x !== '');

  const page = (items, query, defaultLimit) => {
    const limit = Math.max(1, parseInt(query.limit, 10) || defaultLimit || 20);
    const pageNo = Math.max(1, parseInt(query.page, 10) || 1);
    return {
      data: items.slice((pageNo - 1) * limit, pageNo * limit),
      paginator: { num_pages: Math.max(1, Math.ceil(items.length / limit)), count: items.length },
    };
  };

  const filterEvents = (events, query, viewerId) => {
    let list = events.filter(ev => canSee(ev, viewerId));
    const filters = values(query.filter);
    if (filters.includes('community')) list = list.filter(ev => ev.groupId === null);
    if (filters.includes('parent_events')) list = list.filter(ev => ev.parentId === null);
    if (filters.includes('sub_events_only')) {
      const parentId = parseInt(query.parent_event_id, 10);
      list = list.filter(ev => ev.parentId !== null && (isNaN(parentId) || ev.parentId === parentId));
    }
    const exclude = values(query.exclude_ids).map(Number);
    list = list.filter(ev => !exclude.includes(ev.id));
    if (query.q) {
      const q = String(query.q).toLowerCase();
      list = list.filter(ev => ev.title.toLowerCase().includes(q));
    }
    return list.sort((a, b) => a.start - b.start);
  };

  const listEvents = (req, events) => {
    const viewerId = viewerMembershipId(req);
    const result = page(filterEvents(events, req.query, viewerId), req.query, 20);
    result.data = result.data.map(ev => eventJson(ev, viewerId));
    return result;
  };

  const findEvent = (req, groupScoped) => {
    const ev = db.events.find(e => e.id === Number(req.params.id));
    if (!ev || !canSee(ev, viewerMembershipId(req))) return null;
    if (groupScoped && ev.groupId !== Number(req.params.groupId)) return null;
    return ev;
  };

  // Runs an action on an event for a signed-in member; errors come back in the app's shape.
  const withEvent = (groupScoped, action) => req => {
    if (!req.user) return api.error(401, 'Authentication credentials were not provided.');
    const ev = findEvent(req, groupScoped);
    if (!ev) return api.error(404, 'Event not found.');
    return action(req, ev, viewerMembershipId(req));
  };

  // --- event lists and details ---

  api.get('/calendar/events/', req => listEvents(req, db.events));
  api.get('/groups/:groupId/events/', req => listEvents(req, db.events.filter(ev => ev.groupId === Number(req.params.groupId))));
  api.get('/account/memberships/:memberId/events/', req => {
    const memberId = Number(req.params.memberId);
    return listEvents(req, db.events.filter(ev => ev.authorId === memberId || ev.attendeeIds.includes(memberId)));
  });

  const details = groupScoped => req => {
    const ev = findEvent(req, groupScoped);
    return ev ? eventJson(ev, viewerMembershipId(req)) : api.error(404, 'Event not found.');
  };
  api.get('/calendar/events/:id/', details(false));
  api.get('/groups/:groupId/events/:id/', details(true));

  const attendees = groupScoped => req => {
    const ev = findEvent(req, groupScoped);
    if (!ev) return api.error(404, 'Event not found.');
    const viewerId = viewerMembershipId(req);
    const result = page(ev.attendeeIds, req.query, 20);
    result.data = result.data.map(id => membershipJson(id, viewerId)).filter(Boolean);
    return result;
  };
  api.get('/calendar/events/:id/attendees/', attendees(false));
  api.get('/groups/:groupId/events/:id/attendees/', attendees(true));

  // --- delete ---

  const remove = groupScoped => withEvent(groupScoped, (req, ev, viewerId) => {
    if (ev.authorId !== viewerId) return api.error(403, 'Only the host can delete this event.');
    db.events = db.events.filter(e => e.id !== ev.id && e.parentId !== ev.id);
    return {};
  });
  api.post('/calendar/events/:id/delete/', remove(false));
  api.post('/groups/:groupId/events/:id/delete/', remove(true));

  // --- attendance ---

  const attend = groupScoped => withEvent(groupScoped, (req, ev, viewerId) => {
    if (Number(req.params.memberId) !== viewerId) return api.error(403, 'You can only change your own attendance.');
    if ((ev.end || ev.start) < Date.now()) return api.error(400, 'This event has already ended.');
    if (ev.invitationOptions === 'I' && ev.authorId !== viewerId && !(ev.invitations || []).some(i => i.membershipId === viewerId && i.accepted)) {
      return api.error(403, 'This event is by invitation only.');
    }
    if (!ev.attendeeIds.includes(viewerId)) ev.attendeeIds.push(viewerId);
    return eventJson(ev, viewerId);
  });
  const unattend = groupScoped => withEvent(groupScoped, (req, ev, viewerId) => {
    if (Number(req.params.memberId) !== viewerId) return api.error(403, 'You can only change your own attendance.');
    if (!ev.attendeeIds.includes(viewerId)) return api.error(400, 'You are not attending this event.');
    ev.attendeeIds = ev.attendeeIds.filter(id => id !== viewerId);
    return eventJson(ev, viewerId);
  });
  api.post('/calendar/events/:id/attendees/:memberId/create/', attend(false));
  api.post('/calendar/events/:id/attendees/:memberId/delete/', unattend(false));
  api.post('/groups/:groupId/events/:id/attendees/:memberId/create/', attend(true));
  api.post('/groups/:groupId/events/:id/attendees/:memberId/delete/', unattend(true));

  // --- invitations ---

  const answer = (groupScoped, accept) => withEvent(groupScoped, (req, ev, viewerId) => {
    const invitation = (ev.invitations || []).find(i => i.id === Number(req.params.inviteId) && i.membershipId === viewerId);
    if (!invitation) return api.error(404, 'Invitation not found.');
    if (invitation.accepted || invitation.declined) return api.error(400, 'This invitation has already been answered.');
    if (accept) {
      invitation.accepted = iso(Date.now());
      if (!ev.attendeeIds.includes(viewerId)) ev.attendeeIds.push(viewerId);
    } else {
      invitation.declined = iso(Date.now());
    }
    return eventJson(ev, viewerId);
  });
  api.post('/calendar/events/:id/invites/:inviteId/accept/', answer(false, true));
  api.post('/calendar/events/:id/invites/:inviteId/decline/', answer(false, false));
  api.post('/groups/:groupId/events/:id/invites/:inviteId/accept/', answer(true, true));
  api.post('/groups/:groupId/events/:id/invites/:inviteId/decline/', answer(true, false));

  // Invites the given memberships; kept on the event so the invitees see it.
  api.post('/calendar/events/:id/invites/create/bulk/', withEvent(false, (req, ev, viewerId) => {
    if (!eventJson(ev, viewerId).can_invite) return api.error(403, 'You cannot invite members to this event.');
    const ids = values(req.body.membership_ids !== undefined ? req.body.membership_ids : req.body.ids).map(Number);
    if (ids.length === 0 || ids.some(isNaN)) return api.error(400, 'membership_ids is required.');
    if (ids.some(id => !allPeople().some(p => p.id === id))) return api.error(400, 'Unknown membership.');
    ev.invitations = ev.invitations || [];
    const created = [];
    ids.forEach(id => {
      if (ev.attendeeIds.includes(id) || ev.invitations.some(i => i.membershipId === id && !i.declined)) return;
      const invitation = { id: db.nextId(), membershipId: id, accepted: null, declined: null, invitedBy: viewerId };
      ev.invitations.push(invitation);
      created.push({ id: invitation.id, membership: membershipJson(id, viewerId) });
    });
    return { data: created };
  }));

  // --- share and report ---

  api.post('/calendar/events/:id/share/', withEvent(false, (req, ev, viewerId) => {
    if (!ev.isPublic) return api.error(403, 'Private events cannot be shared.');
    db.eventShares.push({ id: db.nextId(), eventId: ev.id, membershipId: viewerId, timestamp: iso(Date.now()) });
    return {};
  }));

  const report = groupScoped => withEvent(groupScoped, (req, ev, viewerId) => {
    if (db.eventReports.some(r => r.eventId === ev.id && r.membershipId === viewerId)) {
      return api.error(400, 'You have already reported this event.');
    }
    db.eventReports.push({ id: db.nextId(), eventId: ev.id, membershipId: viewerId });
    return {};
  });
  api.post('/flags/events/:id/create/', report(false));
  api.post('/groups/:groupId/flags/events/:id/create/', report(true));

  // --- explore ---

  api.get('/explore/events/', req => {
    const viewerId = viewerMembershipId(req);
    const upcoming = db.events.filter(ev => ev.isPublic && (ev.end || ev.start) >= Date.now());
    const featured = upcoming.find(ev => ev.isFeatured) || null;
    let list = upcoming.filter(ev => ev !== featured);
    if (req.query.sort === 'upcoming') {
      list.sort((a, b) => a.start - b.start);
    } else {
      list.sort((a, b) => b.attendeeIds.length - a.attendeeIds.length || a.start - b.start);
    }
    const result = page(list, req.query, 15);
    result.data = result.data.map(ev => eventJson(ev, viewerId));
    result.featured_event = featured && (parseInt(req.query.page, 10) || 1) === 1 ? eventJson(featured, viewerId) : null;
    return result;
  });

  api.get('/explore/media/', req => page(db.exploreMedia, req.query, 9));

  const sortByName = (list, sort, name) => {
    if (sort === 'a-z') return list.sort((a, b) => name(a).localeCompare(name(b)));
    if (sort === 'z-a') return list.sort((a, b) => name(b).localeCompare(name(a)));
    return list;
  };

  api.get('/explore/groups/', req => {
    let list = db.exploreGroups.slice();
    if (req.query.sort === 'popular' || !req.query.sort) list.sort((a, b) => b.memberCount - a.memberCount);
    list = sortByName(list, req.query.sort, g => g.displayName);
    const result = page(list, req.query, 15);
    result.data = result.data.map(groupJson);
    return result;
  });

  const explorePeople = type => req => {
    const viewerId = viewerMembershipId(req);
    let list = allPeople().filter(p => p.type === type && p.id !== viewerId).map(p => membershipJson(p.id, viewerId));
    if (req.query.sort === 'popular' || req.query.sort === 'recommended') {
      const followers = id => Object.values(db.memberFollows).filter(ids => ids.includes(id)).length;
      list.sort((a, b) => followers(b.id) - followers(a.id));
    }
    list = sortByName(list, req.query.sort, m => m.display_name);
    return page(list, req.query, 21);
  };
  api.get('/explore/members/', explorePeople('M'));
  api.get('/explore/pages/', explorePeople('P'));

  // --- following a member ---

  const follow = doFollow => req => {
    if (!req.user) return api.error(401, 'Authentication credentials were not provided.');
    const viewerId = viewerMembershipId(req);
    const targetId = Number(req.params.id);
    if (!allPeople().some(p => p.id === targetId)) return api.error(404, 'Member not found.');
    if (targetId === viewerId) return api.error(400, 'You cannot follow yourself.');
    const followed = db.memberFollows[viewerId] || [];
    if (doFollow) {
      if (followed.includes(targetId)) return api.error(400, 'You already follow this member.');
      db.memberFollows[viewerId] = followed.concat([targetId]);
    } else {
      if (!followed.includes(targetId)) return api.error(400, 'You do not follow this member.');
      db.memberFollows[viewerId] = followed.filter(id => id !== targetId);
    }
    return membershipJson(targetId, viewerId);
  };
  api.post('/account/memberships/:id/followers/create/', follow(true));
  api.post('/account/memberships/:id/followers/delete/', follow(false));
};
