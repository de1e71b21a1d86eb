// Stands in for Facebook sign-in on the server: the "facebook" auth adapter that parse-server
// (server/index.js) loads. It never calls Facebook; it accepts authData with a non-empty id and
// access_token and refuses any other, as the real adapter refuses a token Facebook rejects.
// Legacy adapter shape: an object whose validateAuthData and validateAppId return promises.
// Parse.Error comes from the server's own copy of the parse package (server/node_modules).
const { Parse } = require.main.require('parse/node');

module.exports = {
  validateAuthData(authData) {
    if (authData && typeof authData.id === 'string' && authData.id.length > 0 &&
        typeof authData.access_token === 'string' && authData.access_token.length > 0) {
      return Promise.resolve();
    }
    return Promise.reject(new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Facebook auth is invalid for this user.'));
  },
  validateAppId() {
    return Promise.resolve();
  },
};
