--- a comment go
CREATE TABLE t (x int) go dropped text
INSERT INTO t --- a comment go
	VALUES (1)
go
INSERT INTO t
SELECT 4 AS ago
GO
INSERT INTO nosuch VALUES (1)
go
INSERT INTO t VALUES (2)
go
INSERT INTO t VALUES (3)
