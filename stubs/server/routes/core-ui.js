// Routes used by the shared list and row views: the community directory search and the member
// action rows (group invites and page admin promotions), and the group directory row options
// (promote, demote, remove).
module.exports = (api, db) => {
  db.groupMembers = db.groupMembers || {};
  // groupId -> membership ids invited to the group and not yet answered
  db.groupInvites = db.groupInvites || {};
  // groupId -> membership ids that are admins of the group
  db.groupAdmins = db.groupAdmins || {};
  // membership ids made page admins
  db.pageAdmins = db.pageAdmins || [];

  const values = v => (v === undefined ? [] : Array.isArray(v) ? v : String(v).split(',')).filter(x => x !== '');

  const viewerMembership = api.actingMembership;

  const knownMembership = id =>
    db.memberships.some(m => m.id === id) || (db.explorePeople || []).some(p => p.id === id && p.type !== 'G');

  const groupExists = id => (db.exploreGroups || []).some(g => g.id === id) || id in db.groupMembers;

  const membershipJson = (id, groupId) => {
    const m = db.memberships.find(x => x.id === id);
    const p = (db.explorePeople || []).find(x => x.id === id);
    const account = m ? db.accounts.find(a => a.id === m.accountId) || {} : {};
    const name = m ? [account.firstName, account.lastName].filter(Boolean).join(' ')
      : (p && (p.displayName || [p.firstName, p.lastName].filter(Boolean).join(' '))) || '';
    const members = db.groupMembers[groupId] || [];
    const invited = (db.groupInvites[groupId] || []).includes(id);
    const admins = db.groupAdmins[groupId] || [];
    return {
      id, type: 'M', display_name: name, avatar: null,
      membership: groupId === undefined ? null : {
        is_member: members.includes(id),
        is_admin: admins.includes(id),
        is_owner: false,
        invitation: invited ? { key: 'invite-' + groupId + '-' + id } : null,
      },
    };
  };

  // Checks the group and that the caller belongs to it; answers the error, or null when fine.
  const checkGroupMember = (req, groupId, viewer) => {
    if (!viewer) return api.error(401, 'Authentication credentials were not provided.');
    if (!groupExists(groupId)) return api.error(404, 'Group not found.');
    if (!(db.groupMembers[groupId] || []).includes(viewer.id)) return api.error(403, 'You are not a member of this group.');
    return null;
  };

  api.post('/groups/:groupId/members/invites/:membershipId/create/', req => {
    const groupId = Number(req.params.groupId);
    const targetId = Number(req.params.membershipId);
    const viewer = viewerMembership(req);
    const failed = checkGroupMember(req, groupId, viewer);
    if (failed) return failed;
    if (!knownMembership(targetId)) return api.error(404, 'Member not found.');
    if ((db.groupMembers[groupId] || []).includes(targetId)) return api.error(400, 'This member already belongs to the group.');
    const invites = db.groupInvites[groupId] = db.groupInvites[groupId] || [];
    if (invites.includes(targetId)) return api.error(400, 'This member has already been invited.');
    invites.push(targetId);
    return membershipJson(targetId, groupId);
  });

  // Promote, demote and remove are for the group's admins; a group without admins yet lets any
  // of its members manage it.
  const manage = action => req => {
    const groupId = Number(req.params.groupId);
    const targetId = Number(req.params.membershipId);
    const viewer = viewerMembership(req);
    const failed = checkGroupMember(req, groupId, viewer);
    if (failed) return failed;
    const admins = db.groupAdmins[groupId] = db.groupAdmins[groupId] || [];
    if (admins.length > 0 && !admins.includes(viewer.id)) return api.error(403, 'Only group admins can do this.');
    const members = db.groupMembers[groupId] || [];
    if (!members.includes(targetId)) return api.error(404, 'This member does not belong to the group.');
    if (action === 'promote') {
      if (admins.includes(targetId)) return api.error(400, 'This member is already an admin.');
      admins.push(targetId);
    } else if (action === 'demote') {
      if (!admins.includes(targetId)) return api.error(400, 'This member is not an admin.');
      db.groupAdmins[groupId] = admins.filter(id => id !== targetId);
    } else {
      if (targetId === viewer.id) return api.error(400, 'You cannot remove yourself.');
      db.groupMembers[groupId] = members.filter(id => id !== targetId);
      db.groupAdmins[groupId] = admins.filter(id => id !== targetId);
    }
    return membershipJson(targetId, groupId);
  };
  api.post('/groups/:groupId/members/:membershipId/promote/', manage('promote'));
  api.post('/groups/:groupId/members/:membershipId/demote/', manage('demote'));
  api.post('/groups/:groupId/members/:membershipId/delete/', manage('remove'));

  // The community directory the member action rows search: the viewer's community's members and the
  // explore people and pages, less exclude_types and exclude_membership_ids, matching q. With
  // group_id each row carries its membership of that group.
  api.get('/community/search/', req => {
    const viewer = viewerMembership(req);
    if (!viewer) return api.error(401, 'Authentication credentials were not provided.');
    const excluded = values(req.query.exclude_types).join(',').split(',').filter(x => x !== '');
    const excludedIds = values(req.query.exclude_membership_ids).join(',').split(',').map(Number);
    const q = String(req.query.q || '').toLowerCase();
    const groupId = req.query.group_id !== undefined ? Number(req.query.group_id) : undefined;
    const people = db.memberships.filter(m => m.communityId === viewer.communityId).map(m => ({ id: m.id, type: 'M' }))
      .concat((db.explorePeople || []).filter(p => p.type !== 'G').map(p => ({ id: p.id, type: p.type })));
    const found = people.filter(p => !excluded.includes(p.type) && !excludedIds.includes(p.id))
      .map(p => Object.assign(membershipJson(p.id, groupId), { type: p.type }))
      .filter(m => m.display_name.toLowerCase().includes(q));
    const limit = Number(req.query.limit) || 20;
    const page = Number(req.query.page) || 1;
    return {
      data: found.slice((page - 1) * limit, page * limit),
      paginator: { num_pages: Math.max(1, Math.ceil(found.length / limit)), count: found.length },
    };
  });

  api.post('/pages/admins/create/bulk/', req => {
    if (!viewerMembership(req)) return api.error(401, 'Authentication credentials were not provided.');
    const raw = req.body.membership_ids !== undefined ? req.body.membership_ids : req.body['membership_ids[]'];
    const ids = values(raw).map(Number);
    if (ids.length === 0 || ids.some(isNaN)) return api.error(400, 'membership_ids is required.');
    if (ids.some(id => !knownMembership(id))) return api.error(400, 'Unknown membership.');
    const created = [];
    ids.forEach(id => {
      if (!db.pageAdmins.includes(id)) {
        db.pageAdmins.push(id);
        created.push(membershipJson(id));
      }
    });
    if (created.length === 0) return api.error(400, 'These members are already admins.');
    return { data: created };
  });
};
