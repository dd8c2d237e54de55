-- Plain data for CharacterLookup (data/local/CharacterLookup.kt), built into assets/characters.db.
-- Stroke data: 1024-unit glyph box, y axis up. stroke_medians holds each stroke's centre line as [x, y]
-- points in writing order; stroke_paths holds the same strokes as filled SVG outlines (a band around the
-- centre line). The shapes are simplified hand-drawn approximations.
CREATE TABLE characters (
    char TEXT PRIMARY KEY,
    pinyin TEXT,
    meaning TEXT,
    radical TEXT,
    radical_num INTEGER,
    strokes INTEGER,
    components TEXT,
    ids TEXT,
    story TEXT,
    stroke_paths TEXT,
    stroke_medians TEXT
);

INSERT INTO characters (char, pinyin, meaning, radical, radical_num, strokes, components, ids, story, stroke_paths, stroke_medians) VALUES (
  '你', 'nǐ', 'you', '亻', 9, 7, '["亻", "尔"]', '⿰亻尔', NULL,
  '["M 360 884 L 180 534 L 120 566 L 300 916 Z", "M 284 700 L 284 80 L 216 80 L 216 700 Z", "M 631 885 L 511 635 L 449 665 L 569 915 Z", "M 520 754 L 935 754 L 860 605 L 800 635 L 825 686 L 520 686 Z", "M 724 600 L 724 61 L 603 130 L 637 190 L 656 179 L 656 600 Z", "M 589 461 L 459 261 L 401 299 L 531 499 Z", "M 830 497 L 930 317 L 870 283 L 770 463 Z"]',
  '[[[330,900],[150,550]],[[250,700],[250,80]],[[600,900],[480,650]],[[520,720],[880,720],[830,620]],[[690,600],[690,120],[620,160]],[[560,480],[430,280]],[[800,480],[900,300]]]');
INSERT INTO characters (char, pinyin, meaning, radical, radical_num, strokes, components, ids, story, stroke_paths, stroke_medians) VALUES (
  '好', 'hǎo', 'good; well', '女', 38, 6, '["女", "子"]', '⿰女子', NULL,
  '["M 333 890 L 219 513 L 470 327 L 430 273 L 141 487 L 267 910 Z", "M 433 692 L 361 405 L 147 129 L 93 171 L 299 435 L 367 708 Z", "M 100 634 L 480 634 L 480 566 L 100 566 Z", "M 560 854 L 920 851 L 748 601 L 692 639 L 800 789 L 560 786 Z", "M 754 620 L 753 61 L 622 141 L 658 199 L 687 179 L 686 620 Z", "M 540 514 L 920 514 L 920 446 L 540 446 Z"]',
  '[[[300,900],[180,500],[450,300]],[[400,700],[330,420],[120,150]],[[100,600],[480,600]],[[560,820],[860,820],[720,620]],[[720,620],[720,120],[640,170]],[[540,480],[920,480]]]');
INSERT INTO characters (char, pinyin, meaning, radical, radical_num, strokes, components, ids, story, stroke_paths, stroke_medians) VALUES (
  '我', 'wǒ', 'I; me', '戈', 62, 7, '["手", "戈"]', '⿰手戈', NULL,
  '["M 444 849 L 214 749 L 186 811 L 416 911 Z", "M 130 684 L 560 684 L 560 616 L 130 616 Z", "M 364 850 L 361 90 L 240 172 L 280 228 L 299 210 L 296 850 Z", "M 119 382 L 549 532 L 571 468 L 141 318 Z", "M 593 907 L 682 514 L 908 169 L 852 131 L 618 486 L 527 893 Z", "M 901 423 L 521 123 L 479 177 L 859 477 Z", "M 776 902 L 846 822 L 794 778 L 724 858 Z"]',
  '[[[430,880],[200,780]],[[130,650],[560,650]],[[330,850],[330,150],[260,200]],[[130,350],[560,500]],[[560,900],[650,500],[880,150]],[[880,450],[500,150]],[[750,880],[820,800]]]');
INSERT INTO characters (char, pinyin, meaning, radical, radical_num, strokes, components, ids, story, stroke_paths, stroke_medians) VALUES (
  '是', 'shì', 'to be; yes', '日', 72, 9, '["日", "疋"]', '⿱日疋', NULL,
  '["M 334 900 L 334 600 L 266 600 L 266 900 Z", "M 300 934 L 754 934 L 754 600 L 686 600 L 686 866 L 300 866 Z", "M 300 784 L 720 784 L 720 716 L 300 716 Z", "M 300 654 L 720 654 L 720 586 L 300 586 Z", "M 130 534 L 890 534 L 890 466 L 130 466 Z", "M 544 500 L 544 200 L 476 200 L 476 500 Z", "M 510 384 L 760 384 L 760 316 L 510 316 Z", "M 362 408 L 279 179 L 141 73 L 99 127 L 221 221 L 298 432 Z", "M 345 281 L 608 154 L 901 144 L 899 76 L 592 86 L 315 219 Z"]',
  '[[[300,900],[300,600]],[[300,900],[720,900],[720,600]],[[300,750],[720,750]],[[300,620],[720,620]],[[130,500],[890,500]],[[510,500],[510,200]],[[510,350],[760,350]],[[330,420],[250,200],[120,100]],[[330,250],[600,120],[900,110]]]');
INSERT INTO characters (char, pinyin, meaning, radical, radical_num, strokes, components, ids, story, stroke_paths, stroke_medians) VALUES (
  '中', 'zhōng', 'middle; center; China', '丨', 2, 4, '["口", "丨"]', '⿻口丨', NULL,
  '["M 264 700 L 264 330 L 196 330 L 196 700 Z", "M 230 734 L 834 734 L 834 330 L 766 330 L 766 666 L 230 666 Z", "M 230 394 L 800 394 L 800 326 L 230 326 Z", "M 549 920 L 549 80 L 481 80 L 481 920 Z"]',
  '[[[230,700],[230,330]],[[230,700],[800,700],[800,330]],[[230,360],[800,360]],[[515,920],[515,80]]]');
INSERT INTO characters (char, pinyin, meaning, radical, radical_num, strokes, components, ids, story, stroke_paths, stroke_medians) VALUES (
  '人', 'rén', 'person; people', '人', 9, 2, '[]', '人', NULL,
  '["M 554 875 L 513 588 L 229 132 L 171 168 L 447 612 L 486 885 Z", "M 526 582 L 876 172 L 824 128 L 474 538 Z"]',
  '[[[520,880],[480,600],[200,150]],[[500,560],[850,150]]]');
INSERT INTO characters (char, pinyin, meaning, radical, radical_num, strokes, components, ids, story, stroke_paths, stroke_medians) VALUES (
  '大', 'dà', 'big; large', '大', 37, 3, '["一", "人"]', '⿻一人', NULL,
  '["M 180 654 L 850 654 L 850 586 L 180 586 Z", "M 544 897 L 513 548 L 207 130 L 153 170 L 447 572 L 476 903 Z", "M 555 543 L 885 173 L 835 127 L 505 497 Z"]',
  '[[[180,620],[850,620]],[[510,900],[480,560],[180,150]],[[530,520],[860,150]]]');
INSERT INTO characters (char, pinyin, meaning, radical, radical_num, strokes, components, ids, story, stroke_paths, stroke_medians) VALUES (
  '学', 'xué', 'to study; to learn', '子', 39, 8, '["⺍", "冖", "子"]', '⿳⺍冖子', NULL,
  '["M 359 918 L 409 838 L 351 802 L 301 882 Z", "M 531 934 L 571 844 L 509 816 L 469 906 Z", "M 747 910 L 667 800 L 613 840 L 693 950 Z", "M 194 780 L 194 680 L 126 680 L 126 780 Z", "M 160 814 L 915 814 L 850 685 L 790 715 L 805 746 L 160 746 Z", "M 300 674 L 764 664 L 543 455 L 497 505 L 636 616 L 300 606 Z", "M 554 480 L 554 48 L 416 109 L 444 171 L 486 152 L 486 480 Z", "M 150 394 L 880 394 L 880 326 L 150 326 Z"]',
  '[[[330,900],[380,820]],[[500,920],[540,830]],[[720,930],[640,820]],[[160,780],[160,680]],[[160,780],[860,780],[820,700]],[[300,640],[700,640],[520,480]],[[520,480],[520,100],[430,140]],[[150,360],[880,360]]]');
INSERT INTO characters (char, pinyin, meaning, radical, radical_num, strokes, components, ids, story, stroke_paths, stroke_medians) VALUES (
  '月', 'yuè', 'moon; month', '月', 74, 4, '[]', '月', NULL,
  '["M 334 850 L 334 393 L 211 107 L 149 133 L 266 407 L 266 850 Z", "M 300 884 L 794 884 L 794 149 L 695 100 L 665 160 L 726 191 L 726 816 L 300 816 Z", "M 300 654 L 760 654 L 760 586 L 300 586 Z", "M 300 454 L 760 454 L 760 386 L 300 386 Z"]',
  '[[[300,850],[300,400],[180,120]],[[300,850],[760,850],[760,170],[680,130]],[[300,620],[760,620]],[[300,420],[760,420]]]');
INSERT INTO characters (char, pinyin, meaning, radical, radical_num, strokes, components, ids, story, stroke_paths, stroke_medians) VALUES (
  '口', 'kǒu', 'mouth; opening', '口', 30, 3, '[]', '口', NULL,
  '["M 284 750 L 284 200 L 216 200 L 216 750 Z", "M 250 784 L 814 784 L 814 200 L 746 200 L 746 716 L 250 716 Z", "M 250 264 L 780 264 L 780 196 L 250 196 Z"]',
  '[[[250,750],[250,200]],[[250,750],[780,750],[780,200]],[[250,230],[780,230]]]');
-- The components of the characters above that are not characters here themselves (no stroke data).
INSERT INTO characters (char, pinyin, meaning, radical, radical_num, strokes, components, ids, story, stroke_paths, stroke_medians) VALUES
  ('亻', 'rén', 'person (side form)', '人', 9, 2, '[]', '亻', NULL, NULL, NULL),
  ('尔', 'ěr', 'you; that', '小', 42, 5, '[]', '尔', NULL, NULL, NULL),
  ('女', 'nǚ', 'woman; female', '女', 38, 3, '[]', '女', NULL, NULL, NULL),
  ('子', 'zǐ', 'child; son', '子', 39, 3, '[]', '子', NULL, NULL, NULL),
  ('手', 'shǒu', 'hand', '手', 64, 4, '[]', '手', NULL, NULL, NULL),
  ('戈', 'gē', 'dagger-axe; spear', '戈', 62, 4, '[]', '戈', NULL, NULL, NULL),
  ('日', 'rì', 'sun; day', '日', 72, 4, '[]', '日', NULL, NULL, NULL),
  ('疋', 'pǐ', 'foot; bolt of cloth', '疋', 103, 5, '[]', '疋', NULL, NULL, NULL),
  ('丨', 'gǔn', 'vertical line', '丨', 2, 1, '[]', '丨', NULL, NULL, NULL),
  ('一', 'yī', 'one', '一', 1, 1, '[]', '一', NULL, NULL, NULL),
  ('⺍', 'xiǎo', 'small (top form)', '小', 42, 3, '[]', '⺍', NULL, NULL, NULL),
  ('冖', 'mì', 'cover', '冖', 14, 2, '[]', '冖', NULL, NULL, NULL);
