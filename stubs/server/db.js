// In-memory data of the stand-in API server (see server.js). Route files add their own collections.
const crypto = require('crypto');

const db = {
  lastId: 1000,
  nextId() { return ++this.lastId; },
  // Accounts that can sign in; the password is checked on login.
  accounts: [
    { id: 1, username: 'member@example.com', email: 'member@example.com', password: 'password123', firstName: 'Sam', lastName: 'Member' },
  ],
  communities: [
    { id: 1, name: 'Dalrador Community', isPublic: false, useRecaptcha: false },
  ],
  // Which account belongs to which community, with the member's role.
  memberships: [
    { id: 11, accountId: 1, communityId: 1, isDefault: true, pointsBalance: 5000 },
  ],
  // access token -> account id; refresh token -> account id
  tokens: {},
  refreshTokens: {},
  issueTokens(accountId) {
    const access = crypto.randomBytes(16).toString('hex');
    const refresh = crypto.randomBytes(16).toString('hex');
    this.tokens[access] = accountId;
    this.refreshTokens[refresh] = accountId;
    return { access_token: access, refresh_token: refresh, token_type: 'Bearer', expires_in: 36000 };
  },
  accountForToken(token) {
    const id = this.tokens[token];
    return id === undefined ? null : this.accounts.find(a => a.id === id) || null;
  },
};

module.exports = db;
