INSERT INTO bless (book, chapter, verse, sent) VALUES (20, 2, '3', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (390, 2, '4', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (400, 3, '5', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (10, 3, '2', 0);
