-- 앱에 포함되는 단어 DB (DBPool이 복사해 씀). 내용은 자리표시용 단어.
-- 다시 만들기: rm -f src/main/assets/db.sqlite && sqlite3 src/main/assets/db.sqlite < src/main/assets/db.sql
CREATE TABLE tb_day (day INTEGER PRIMARY KEY, title TEXT, studied INTEGER NOT NULL DEFAULT 0);
CREATE TABLE tb_word (_id INTEGER PRIMARY KEY, day INTEGER, no INTEGER, word TEXT, level INTEGER,
    type1 TEXT, meaning1 TEXT, type2 TEXT, meaning2 TEXT, type3 TEXT, meaning3 TEXT,
    ex_word1 TEXT, ex_meaning1 TEXT, ex_word2 TEXT, ex_meaning2 TEXT,
    ex_word3 TEXT, ex_meaning3 TEXT, ex_word4 TEXT, ex_meaning4 TEXT,
    sentence1 TEXT NOT NULL, sentence_m1 TEXT, sentence2 TEXT, sentence_m2 TEXT, sentence3 TEXT, sentence_m3 TEXT,
    pre1 TEXT, pre_m1 TEXT, pre2 TEXT, pre_m2 TEXT, pre3 TEXT, pre_m3 TEXT, pre4 TEXT, pre_m4 TEXT,
    reference1 TEXT, reference2 TEXT, reference3 TEXT);
-- 학습 진행 (saved = 1 이면 나만의 단어장)
CREATE TABLE tb_progress (day INTEGER, no INTEGER, complete INTEGER DEFAULT 0, saved INTEGER DEFAULT 0);
-- 인증키: 한 열뿐 (DBPool의 "insert into tb_serial select code ..."), 비어 있음
CREATE TABLE tb_serial (code TEXT);

-- 30일, studied = 0 (아직 학습 안 함)
WITH RECURSIVE d(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM d WHERE n < 30)
INSERT INTO tb_day (day, title, studied) SELECT n, '주제 ' || n, 0 FROM d;

-- 하루 40단어, _id 1..1200
WITH RECURSIVE i(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM i WHERE n < 1200),
w(n, d, k, w) AS (SELECT n, (n - 1) / 40 + 1, (n - 1) % 40 + 1, printf('word%04d', n) FROM i)
INSERT INTO tb_word SELECT n, d, k, w, 1,
    'n', '뜻 ' || n, 'v', '뜻 ' || n || '-2', 'adj', '뜻 ' || n || '-3',
    w || 's', '파생어 1', w || 'ed', '파생어 2', w || 'er', '파생어 3', w || 'ly', '파생어 4',
    'This is ' || w || '.', '예문 1', 'I like ' || w || '.', '예문 2', 'We use ' || w || '.', '예문 3',
    w || ' up', '구문 1', w || ' out', '구문 2', w || ' on', '구문 3', w || ' off', '구문 4',
    '참고 1', '참고 2', '참고 3'
FROM w;

PRAGMA user_version = 4;
