// Stand-in for the app's realtime servers: a socket.io 2.x server (Engine.IO v3, which the app's
// socket.io-client 1.0.0 speaks) on the same HTTP server as the API. The app connects to
// http://<host>/stream and http://<host>/message, that is the "/stream" and "/message"
// namespaces. Each client first sends "post connect" with its session (the access token); the
// server then relays within the stream or conversation it joined.
//
// /stream   "post connect" { session_id, key }  joins the stream with that key; everyone in it
//                                               gets "update viewers" { viewers: { current: { count } } }
//           "new message" { text }              sent to everyone in the stream, the sender too, as
//                                               { data: [{ message: { type: "message", text, author } }] }
//                                               (not for members muted in that stream)
//           "stream muting"                     pushed by the mute routes
//           "stream error" { error: { code } }  when the session or the stream is unknown
// /message  "post connect" { session_id, thread_id }  follows a conversation the member is in
//           "new message" { message, thread }   pushed by the send route to the conversation
//           "message error" { error: { code } }  when the session or the conversation is unknown
module.exports = (server, db) => {
  const io = require('socket.io')(server, { serveClient: false });

  const membershipFor = sessionId => {
    const account = db.accountForToken(sessionId);
    if (!account) return null;
    const mine = db.memberships.filter(m => m.accountId === account.id);
    return mine.find(m => m.isDefault) || mine[0] || null;
  };

  // ---- Stream chat ------------------------------------------------------------------------------

  const streams = io.of('/stream');

  const streamByKey = key => (db.streams || []).find(s => s.key && s.key === key) || null;

  // Everyone in the stream but its author counts as a viewer.
  function updateViewers(stream) {
    const room = streams.adapter.rooms[stream.key];
    const ids = [];
    if (room) {
      Object.keys(room.sockets).forEach(socketId => {
        const socket = streams.connected[socketId];
        const memberId = socket && socket.membershipId;
        if (memberId && (!stream.author || stream.author.id !== memberId) && !ids.includes(memberId)) ids.push(memberId);
      });
    }
    db.streamViewerIds = db.streamViewerIds || {};
    db.streamViewerIds[stream.id] = ids;
    streams.to(stream.key).emit('update viewers', { viewers: { current: { count: ids.length } } });
  }

  streams.on('connection', socket => {
    socket.on('post connect', data => {
      const membership = membershipFor(data && data.session_id);
      if (!membership) {
        socket.emit('stream error', { error: { code: 'not_authenticated' } });
        return;
      }
      const stream = streamByKey(data && data.key);
      if (!stream) {
        socket.emit('stream error', { error: { code: 'stream_not_found' } });
        return;
      }
      socket.membershipId = membership.id;
      if (socket.streamKey === stream.key) {
        updateViewers(stream);
        return;
      }
      if (socket.streamKey) socket.leave(socket.streamKey);
      socket.streamKey = stream.key;
      socket.join(stream.key, () => {
        socket.emit('post connect', { key: stream.key });
        updateViewers(stream);
      });
    });

    socket.on('new message', data => {
      const stream = socket.streamKey && streamByKey(socket.streamKey);
      const text = data && typeof data.text === 'string' ? data.text.trim() : '';
      if (!stream || !socket.membershipId || !text) return;
      if (!stream.is_chat_enabled) return;
      if (((db.streamMutes || {})[stream.id] || []).includes(socket.membershipId)) return;
      const author = db.memberSummary ? db.memberSummary(socket.membershipId) : { id: socket.membershipId };
      streams.to(stream.key).emit('new message', { data: [{ message: { type: 'message', text, author } }] });
    });

    socket.on('disconnect', () => {
      const stream = socket.streamKey && streamByKey(socket.streamKey);
      if (stream) updateViewers(stream);
    });
  });

  // ---- Messages ---------------------------------------------------------------------------------

  const messages = io.of('/message');
  const threadRoom = threadId => 'thread:' + threadId;

  messages.on('connection', socket => {
    socket.on('post connect', data => {
      const membership = membershipFor(data && data.session_id);
      const thread = (db.messageThreads || []).find(t => t.id === String(data && data.thread_id));
      if (!membership || !thread || !thread.participantIds.includes(membership.id)) {
        socket.emit('message error', { error: { code: membership ? 'thread_not_found' : 'not_authenticated' } });
        return;
      }
      if (socket.threadRoom) socket.leave(socket.threadRoom);
      socket.threadRoom = threadRoom(thread.id);
      socket.join(socket.threadRoom, () => socket.emit('post connect', { thread_id: thread.id }));
    });
  });

  db.realtime = {
    emitToThread(threadId, event, payload) {
      messages.to(threadRoom(threadId)).emit(event, payload);
    },
    emitToStream(key, event, payload) {
      if (key) streams.to(key).emit(event, payload);
    },
  };

  return io;
};
