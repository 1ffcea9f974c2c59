--- Tables of the SQL Server smoke run (testSQLServerAccess).
--- Statements end at the lowercase keyword on a line of its own; continuation lines start with a tab.
CREATE TABLE SCENARIO (
	ScenarioId int IDENTITY(1,1) PRIMARY KEY,
	name varchar(64) NOT NULL UNIQUE
)
go
CREATE TABLE SEEDBASE (
	SeedbaseId int IDENTITY(1,1) PRIMARY KEY,
	ConfigurationId int NOT NULL,
	status int NOT NULL,
	seedbase int NOT NULL,
	startTime datetime NOT NULL,
	endTime datetime NULL
)
go
