# Tables of the MySQL smoke run (testMySQLAccess).
# Statements end at a backslash-g; continuation lines start with a tab.
CREATE TABLE SCENARIO (
	ScenarioId int NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name varchar(64) NOT NULL UNIQUE
)\g
