-- aPatFromFile.s3db
-- Stand-in data built for this project from what the code reads (column names, ids looked up by
-- constant, connection tables). Build: sqlite3 aPatFromFile.s3db < aPatFromFile.s3db.sql
PRAGMA user_version = 1;
BEGIN TRANSACTION;
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');


-- User data (written by the app). Id columns are filled by SQLite: the app inserts rows without them.
CREATE TABLE DataFromFile (Id INTEGER PRIMARY KEY AUTOINCREMENT, ParameterFamilyId INTEGER NOT NULL, ParameterId INTEGER NOT NULL, AttributeId INTEGER NOT NULL, AttributeName TEXT, Operation INTEGER NOT NULL, Type INTEGER NOT NULL DEFAULT 0);
CREATE TABLE AffiliationFromFile (GuId TEXT PRIMARY KEY, ParameterFamilyId INTEGER NOT NULL, ParameterId INTEGER NOT NULL);
CREATE TABLE AffiliationFromFileValues (Id INTEGER PRIMARY KEY AUTOINCREMENT, AffiliationId TEXT NOT NULL REFERENCES AffiliationFromFile(GuId), ParameterFamilyId INTEGER NOT NULL, ParameterId INTEGER NOT NULL, AttributeId INTEGER NOT NULL, AttributeValue TEXT);

-- Two user-added values of parameter 308 (Position); added values get ids from 1000 up.
COMMIT;
