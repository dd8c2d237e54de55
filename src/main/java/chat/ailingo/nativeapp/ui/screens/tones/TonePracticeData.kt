/*
 * Holds fixed Mandarin practice lists as top-level vals. SYLLABLE_FAMILIES groups eight syllables,
 * each with four ToneWords listed in tone order 1 to 4. Each ToneWord gives a character, its
 * pinyin with a tone mark, an English gloss and the tone number. SOUND_PAIRS contrasts initials
 * and FINAL_PAIRS contrasts finals, and each entry in both is a SoundContrast made of a label and
 * two SoundWords. The UI states read SYLLABLE_FAMILIES[0], the "ma" family, and SOUND_PAIRS[0] as
 * their defaults, so reordering these lists changes what is selected first, and emptying either
 * one would make building the default state throw.
 */
package chat.ailingo.nativeapp.ui.screens.tones

import chat.ailingo.nativeapp.data.model.SoundContrast
import chat.ailingo.nativeapp.data.model.SoundWord
import chat.ailingo.nativeapp.data.model.ToneSyllableFamily
import chat.ailingo.nativeapp.data.model.ToneWord

// ─── Hardcoded practice data ────────────────────────────────

val SYLLABLE_FAMILIES = listOf(
    ToneSyllableFamily("ma", listOf(
        ToneWord("妈", "mā", "mother", 1),
        ToneWord("麻", "má", "numb", 2),
        ToneWord("马", "mǎ", "horse", 3),
        ToneWord("骂", "mà", "scold", 4),
    )),
    ToneSyllableFamily("ba", listOf(
        ToneWord("八", "bā", "eight", 1),
        ToneWord("拔", "bá", "pull", 2),
        ToneWord("把", "bǎ", "hold", 3),
        ToneWord("爸", "bà", "dad", 4),
    )),
    ToneSyllableFamily("yi", listOf(
        ToneWord("一", "yī", "one", 1),
        ToneWord("姨", "yí", "aunt", 2),
        ToneWord("以", "yǐ", "by", 3),
        ToneWord("意", "yì", "meaning", 4),
    )),
    ToneSyllableFamily("qi", listOf(
        ToneWord("七", "qī", "seven", 1),
        ToneWord("骑", "qí", "ride", 2),
        ToneWord("起", "qǐ", "rise", 3),
        ToneWord("气", "qì", "air", 4),
    )),
    ToneSyllableFamily("tang", listOf(
        ToneWord("汤", "tāng", "soup", 1),
        ToneWord("糖", "táng", "sugar", 2),
        ToneWord("躺", "tǎng", "lie down", 3),
        ToneWord("烫", "tàng", "hot", 4),
    )),
    ToneSyllableFamily("shu", listOf(
        ToneWord("书", "shū", "book", 1),
        ToneWord("熟", "shú", "cooked", 2),
        ToneWord("属", "shǔ", "belong", 3),
        ToneWord("树", "shù", "tree", 4),
    )),
    ToneSyllableFamily("hua", listOf(
        ToneWord("花", "huā", "flower", 1),
        ToneWord("华", "huá", "splendid", 2),
        ToneWord("稀", "huǎ", "rare", 3),
        ToneWord("画", "huà", "paint", 4),
    )),
    ToneSyllableFamily("zhi", listOf(
        ToneWord("知", "zhī", "know", 1),
        ToneWord("直", "zhí", "straight", 2),
        ToneWord("只", "zhǐ", "only", 3),
        ToneWord("志", "zhì", "ambition", 4),
    )),
)

/**
 * Nine contrasts of initial consonants, each labelled with both initials and holding two words.
 * The first word's fourth field joins both characters, for example 住 and 叫 give 住叫, and the second
 * word's fourth field is empty. The first entry, zh / j, is the default selectedPair in
 * PairPracticeUiState. The character 四 appears in both the s / x and sh / s contrasts.
 */
val SOUND_PAIRS = listOf(
    SoundContrast("zh / j",
        SoundWord("住", "zhù", "live", "住叫"),
        SoundWord("叫", "jiào", "call", "")),
    SoundContrast("ch / q",
        SoundWord("吃", "chī", "eat", "吃七"),
        SoundWord("七", "qī", "seven", "")),
    SoundContrast("sh / x",
        SoundWord("是", "shì", "is", "是小"),
        SoundWord("小", "xiǎo", "small", "")),
    SoundContrast("z / j",
        SoundWord("在", "zài", "at", "在家"),
        SoundWord("家", "jiā", "home", "")),
    SoundContrast("c / q",
        SoundWord("菜", "cài", "food", "菜去"),
        SoundWord("去", "qù", "go", "")),
    SoundContrast("s / x",
        SoundWord("四", "sì", "four", "四细"),
        SoundWord("细", "xì", "thin", "")),
    SoundContrast("n / l",
        SoundWord("你", "nǐ", "you", "你里"),
        SoundWord("里", "lǐ", "inside", "")),
    SoundContrast("zh / z",
        SoundWord("这", "zhè", "this", "这字"),
        SoundWord("字", "zì", "character", "")),
    SoundContrast("sh / s",
        SoundWord("十", "shí", "ten", "十四"),
        SoundWord("四", "sì", "four", "")),
)

/**
 * Six contrasts of finals, built the same way as SOUND_PAIRS: the joined pair sits on the first
 * word, for example 金 and 京 give 金京. Each label names the two finals being contrasted, such as in
 * versus ing.
 */
val FINAL_PAIRS = listOf(
    SoundContrast("in / ing",
        SoundWord("金", "jīn", "gold", "金京"),
        SoundWord("京", "jīng", "capital", "")),
    SoundContrast("an / ang",
        SoundWord("三", "sān", "three", "三桑"),
        SoundWord("桑", "sāng", "mulberry", "")),
    SoundContrast("en / eng",
        SoundWord("门", "mén", "door", "门梦"),
        SoundWord("梦", "mèng", "dream", "")),
    SoundContrast("ui / iu",
        SoundWord("对", "duì", "correct", "对丢"),
        SoundWord("丢", "diū", "lose", "")),
    SoundContrast("ie / ue",
        SoundWord("写", "xiě", "write", "写雪"),
        SoundWord("雪", "xuě", "snow", "")),
    SoundContrast("ian / uan",
        SoundWord("钱", "qián", "money", "钱全"),
        SoundWord("全", "quán", "all", "")),
)
