CREATE TABLE IF NOT EXISTS t_host_app (fid VARCHAR(64) PRIMARY KEY, fnumber VARCHAR(128), fname VARCHAR(255));
CREATE TABLE IF NOT EXISTS t_host_perm_grant (fuserid BIGINT, fappid VARCHAR(64), fentitynum VARCHAR(128), fpermitem VARCHAR(64));
