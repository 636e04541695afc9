-- The MIB file list that the parsers read and update (MariaDB).
CREATE TABLE IF NOT EXISTS oms3_mibfile (
  id              BIGINT        NOT NULL AUTO_INCREMENT PRIMARY KEY,
  inserttime      DATETIME      NOT NULL DEFAULT CURRENT_TIMESTAMP,
  lastupdatetime  DATETIME      NULL,
  lastupdateby    VARCHAR(64)   NULL,
  status          INT           NULL,
  systemtypeflag  INT           NULL,
  mibfiletypeflag INT           NULL,
  -- The level: all NULL for Public; otherwise the ids that name the folder.
  manufacturerid  BIGINT        NULL,
  domainid        BIGINT        NULL,
  devicetypeid    BIGINT        NULL,
  mibfilename     VARCHAR(255)  NOT NULL,
  xmlfilename     VARCHAR(255)  NULL,
  mibmodelname    VARCHAR(255)  NULL,
  -- 0 to be parsed, 1 parsed, 2 format error, 3 a referenced MIB is missing.
  parseflag       INT           NOT NULL DEFAULT 0,
  parseexeption   VARCHAR(1000) NULL
) DEFAULT CHARSET = utf8mb4;
