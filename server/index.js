// Local Parse backend for the app: parse-server on http://localhost:1337/parse against the
// PostgreSQL cluster that start.sh starts. DATABASE_URI may point it at another database.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const config = {
  appId: 'qpoinAppId',
  clientKey: 'qpoinClientKey',
  // For seeding by tests and runs only; accepted from this machine only.
  masterKey: 'qpoinMasterKey',
  masterKeyIps: ['127.0.0.1', '::1'],
  databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@localhost:5435/parse',
  serverURL: 'http://localhost:1337/parse',
  // The app creates MerchantCustomer rows; customers query merchants, which are _User rows.
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'qpoin' }),
  auth: {
    facebook: { module: path.join(__dirname, '..', 'stubs', 'facebook-auth-adapter.js') },
  },
};

(async () => {
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(1337, 'localhost', () => console.log('parse-server listening on http://localhost:1337/parse'));
})().catch((e) => { console.error('START FAILED', e); process.exit(1); });
