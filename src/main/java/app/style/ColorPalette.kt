/*
 * Defines 140 color values as Long, each built by passing a hex literal to colorOf. All but four
 * are exposed through a public read-only property whose getter returns a private backing value.
 * The values fall into four runs of 35 (color01–35, 36–70, 71–105, 106–140), and runs one and two,
 * like runs three and four, repeat each other's literals at matching or swapped positions. As
 * top-level properties, every colorOf call runs once, in declaration order, on first access to
 * this file's properties, and no getter calls it again.
 */
package app.style

import app.colors.colorOf

/**
 * Every literal in this file has 0xFF as its top byte. colorOf receives the whole literal, and
 * only its Long result is kept.
 */
private val _color01: Long = colorOf(0xFF475D92)

/**
 * The public name has only a getter over the private value, so callers read color01 but cannot
 * assign it. Every public colorNN below follows this same shape.
 */
val color01: Long
    get() = _color01

/**
 * color02, color06, color10 and color14 share this literal, each the second entry of a group of
 * four (01–04, 05–08, 09–12, 13–16).
 */
private val _color02: Long = colorOf(0xFFFFFFFF)

val color02: Long
    get() = _color02

private val _color03: Long = colorOf(0xFFD9E2FF)

val color03: Long
    get() = _color03

private val _color04: Long = colorOf(0xFF2E4578)

val color04: Long
    get() = _color04

private val _color05: Long = colorOf(0xFF575E71)

val color05: Long
    get() = _color05

private val _color06: Long = colorOf(0xFFFFFFFF)

val color06: Long
    get() = _color06

private val _color07: Long = colorOf(0xFFDCE2F9)

val color07: Long
    get() = _color07

private val _color08: Long = colorOf(0xFF404659)

val color08: Long
    get() = _color08

private val _color09: Long = colorOf(0xFF725572)

val color09: Long
    get() = _color09

private val _color10: Long = colorOf(0xFFFFFFFF)

val color10: Long
    get() = _color10

private val _color11: Long = colorOf(0xFFFDD7FA)

val color11: Long
    get() = _color11

private val _color12: Long = colorOf(0xFF593D5A)

val color12: Long
    get() = _color12

/**
 * color13 to color16 hold the same four literals, in the same order, as color83 to color86 in run
 * three. Editing one set alone makes the two runs differ there.
 */
private val _color13: Long = colorOf(0xFFBA1A1A)

val color13: Long
    get() = _color13

private val _color14: Long = colorOf(0xFFFFFFFF)

val color14: Long
    get() = _color14

private val _color15: Long = colorOf(0xFFFFDAD6)

val color15: Long
    get() = _color15

private val _color16: Long = colorOf(0xFF93000A)

val color16: Long
    get() = _color16

/**
 * color17 and color19 share one literal and color18 and color20 share another. The same doubling
 * sits at 52/54 and 53/55, 87/89 and 88/90, and 122/124 and 123/125.
 */
private val _color17: Long = colorOf(0xFFFAF8FF)

val color17: Long
    get() = _color17

private val _color18: Long = colorOf(0xFF1A1B20)

val color18: Long
    get() = _color18

private val _color19: Long = colorOf(0xFFFAF8FF)

val color19: Long
    get() = _color19

private val _color20: Long = colorOf(0xFF1A1B20)

val color20: Long
    get() = _color20

private val _color21: Long = colorOf(0xFFE1E2EC)

val color21: Long
    get() = _color21

private val _color22: Long = colorOf(0xFF44464F)

val color22: Long
    get() = _color22

private val _color23: Long = colorOf(0xFF757780)

val color23: Long
    get() = _color23

private val _color24: Long = colorOf(0xFFC5C6D0)

val color24: Long
    get() = _color24

/**
 * color25, color60, color95 and color130 share this literal, each at the 25th position of its run.
 */
private val _color25: Long = colorOf(0xFF000000)

val color25: Long
    get() = _color25

/**
 * color62 carries color26's literal one position later in run two, and color132 carries color96's
 * literal the same way in run four.
 */
private val _color26: Long = colorOf(0xFF2F3036)

val color26: Long
    get() = _color26

private val _color27: Long = colorOf(0xFFF1F0F7)

val color27: Long
    get() = _color27

/**
 * color28 equals color36, the first entry of run two, while color63, entry 28 of run two, equals
 * color01. Runs three and four swap color71/color133 and color98/color106 the same way.
 */
private val _color28: Long = colorOf(0xFFB0C6FF)

val color28: Long
    get() = _color28

private val _color29: Long = colorOf(0xFFDAD9E0)

val color29: Long
    get() = _color29

/**
 * color30 repeats the literal of color17 and color19, as color100 repeats that of color87 and
 * color89 in run three.
 */
private val _color30: Long = colorOf(0xFFFAF8FF)

val color30: Long
    get() = _color30

private val _color31: Long = colorOf(0xFFFFFFFF)

val color31: Long
    get() = _color31

private val _color32: Long = colorOf(0xFFF4F3FA)

val color32: Long
    get() = _color32

private val _color33: Long = colorOf(0xFFEEEDF4)

val color33: Long
    get() = _color33

private val _color34: Long = colorOf(0xFFE8E7EF)

val color34: Long
    get() = _color34

private val color35: Long = colorOf(0xFFE2E2E9)
/**
 * Run two begins here. In each group of four from 36 to 47, the third and fourth entries copy the
 * fourth and third entries of the matching run-one group: color38 is color04's literal and color39
 * is color03's.
 */
private val _color36: Long = colorOf(0xFFB0C6FF)

val color36: Long
    get() = _color36

private val _color37: Long = colorOf(0xFF152E60)

val color37: Long
    get() = _color37

private val _color38: Long = colorOf(0xFF2E4578)

val color38: Long
    get() = _color38

private val _color39: Long = colorOf(0xFFD9E2FF)

val color39: Long
    get() = _color39

private val _color40: Long = colorOf(0xFFC0C6DC)

val color40: Long
    get() = _color40

private val _color41: Long = colorOf(0xFF293042)

val color41: Long
    get() = _color41

/**
 * color42 and color43 copy color08 and color07, and color46 and color47 copy color12 and color11,
 * by the same swap.
 */
private val _color42: Long = colorOf(0xFF404659)

val color42: Long
    get() = _color42

private val _color43: Long = colorOf(0xFFDCE2F9)

val color43: Long
    get() = _color43

private val _color44: Long = colorOf(0xFFE0BBDD)

val color44: Long
    get() = _color44

private val _color45: Long = colorOf(0xFF412742)

val color45: Long
    get() = _color45

private val _color46: Long = colorOf(0xFF593D5A)

val color46: Long
    get() = _color46

private val _color47: Long = colorOf(0xFFFDD7FA)

val color47: Long
    get() = _color47

/**
 * color48 to color51 match color118 to color121 in run four. Within them, color50 and color51 also
 * reuse the literals of color16 and color15.
 */
private val _color48: Long = colorOf(0xFFFFB4AB)

val color48: Long
    get() = _color48

private val _color49: Long = colorOf(0xFF690005)

val color49: Long
    get() = _color49

private val _color50: Long = colorOf(0xFF93000A)

val color50: Long
    get() = _color50

private val _color51: Long = colorOf(0xFFFFDAD6)

val color51: Long
    get() = _color51

private val _color52: Long = colorOf(0xFF121318)

val color52: Long
    get() = _color52

private val _color53: Long = colorOf(0xFFE2E2E9)

val color53: Long
    get() = _color53

private val _color54: Long = colorOf(0xFF121318)

val color54: Long
    get() = _color54

private val _color55: Long = colorOf(0xFFE2E2E9)

val color55: Long
    get() = _color55

private val _color56: Long = colorOf(0xFF44464F)

val color56: Long
    get() = _color56

private val _color57: Long = colorOf(0xFFC5C6D0)

val color57: Long
    get() = _color57

private val _color58: Long = colorOf(0xFF8F9099)

val color58: Long
    get() = _color58

private val _color59: Long = colorOf(0xFF44464F)

val color59: Long
    get() = _color59

private val _color60: Long = colorOf(0xFF000000)

val color60: Long
    get() = _color60

private val _color61: Long = colorOf(0xFFE2E2E9)

val color61: Long
    get() = _color61

private val _color62: Long = colorOf(0xFF2F3036)

val color62: Long
    get() = _color62

private val _color63: Long = colorOf(0xFF475D92)

val color63: Long
    get() = _color63

private val _color64: Long = colorOf(0xFF121318)

val color64: Long
    get() = _color64

private val _color65: Long = colorOf(0xFF38393F)

val color65: Long
    get() = _color65

private val _color66: Long = colorOf(0xFF0C0E13)

val color66: Long
    get() = _color66

private val _color67: Long = colorOf(0xFF1A1B20)

val color67: Long
    get() = _color67

private val _color68: Long = colorOf(0xFF1E1F25)

val color68: Long
    get() = _color68

private val _color69: Long = colorOf(0xFF282A2F)

val color69: Long
    get() = _color69

private val color70: Long = colorOf(0xFF33353A)
/**
 * Run three begins here with run one's layout. It has groups of four at 71–74, 75–78, 79–82 and
 * 83–86, and the 0xFFFFFFFF literal is second in each (color72, 76, 80, 84).
 */
private val _color71: Long = colorOf(0xFF904A44)

val color71: Long
    get() = _color71

private val _color72: Long = colorOf(0xFFFFFFFF)

val color72: Long
    get() = _color72

private val _color73: Long = colorOf(0xFFFFDAD6)

val color73: Long
    get() = _color73

private val _color74: Long = colorOf(0xFF73332E)

val color74: Long
    get() = _color74

private val _color75: Long = colorOf(0xFF775653)

val color75: Long
    get() = _color75

private val _color76: Long = colorOf(0xFFFFFFFF)

val color76: Long
    get() = _color76

private val _color77: Long = colorOf(0xFFFFDAD6)

val color77: Long
    get() = _color77

private val _color78: Long = colorOf(0xFF5D3F3C)

val color78: Long
    get() = _color78

private val _color79: Long = colorOf(0xFF715B2E)

val color79: Long
    get() = _color79

private val _color80: Long = colorOf(0xFFFFFFFF)

val color80: Long
    get() = _color80

private val _color81: Long = colorOf(0xFFFEDFA6)

val color81: Long
    get() = _color81

private val _color82: Long = colorOf(0xFF584419)

val color82: Long
    get() = _color82

private val _color83: Long = colorOf(0xFFBA1A1A)

val color83: Long
    get() = _color83

private val _color84: Long = colorOf(0xFFFFFFFF)

val color84: Long
    get() = _color84

private val _color85: Long = colorOf(0xFFFFDAD6)

val color85: Long
    get() = _color85

private val _color86: Long = colorOf(0xFF93000A)

val color86: Long
    get() = _color86

private val _color87: Long = colorOf(0xFFFFF8F7)

val color87: Long
    get() = _color87

private val _color88: Long = colorOf(0xFF231918)

val color88: Long
    get() = _color88

private val _color89: Long = colorOf(0xFFFFF8F7)

val color89: Long
    get() = _color89

private val _color90: Long = colorOf(0xFF231918)

val color90: Long
    get() = _color90

private val _color91: Long = colorOf(0xFFF5DDDA)

val color91: Long
    get() = _color91

private val _color92: Long = colorOf(0xFF534341)

val color92: Long
    get() = _color92

private val _color93: Long = colorOf(0xFF857371)

val color93: Long
    get() = _color93

private val _color94: Long = colorOf(0xFFD8C2BF)

val color94: Long
    get() = _color94

private val _color95: Long = colorOf(0xFF000000)

val color95: Long
    get() = _color95

private val _color96: Long = colorOf(0xFF392E2D)

val color96: Long
    get() = _color96

private val _color97: Long = colorOf(0xFFFFEDEA)

val color97: Long
    get() = _color97

/**
 * color48, color98, color106 and color118 all carry this literal.
 */
private val _color98: Long = colorOf(0xFFFFB4AB)

val color98: Long
    get() = _color98

private val _color99: Long = colorOf(0xFFE8D6D4)

val color99: Long
    get() = _color99

private val _color100: Long = colorOf(0xFFFFF8F7)

val color100: Long
    get() = _color100

private val _color101: Long = colorOf(0xFFFFFFFF)

val color101: Long
    get() = _color101

private val _color102: Long = colorOf(0xFFFFF0EE)

val color102: Long
    get() = _color102

private val _color103: Long = colorOf(0xFFFCEAE7)

val color103: Long
    get() = _color103

private val _color104: Long = colorOf(0xFFF6E4E2)

val color104: Long
    get() = _color104

private val color105: Long = colorOf(0xFFF1DEDC)
/**
 * Run four begins here and relates to run three as run two does to run one. color108/109 copy
 * color74/73, color112/113 copy color78/77, and color116/117 copy color82/81.
 */
private val _color106: Long = colorOf(0xFFFFB4AB)

val color106: Long
    get() = _color106

private val _color107: Long = colorOf(0xFF561E1A)

val color107: Long
    get() = _color107

private val _color108: Long = colorOf(0xFF73332E)

val color108: Long
    get() = _color108

private val _color109: Long = colorOf(0xFFFFDAD6)

val color109: Long
    get() = _color109

private val _color110: Long = colorOf(0xFFE7BDB8)

val color110: Long
    get() = _color110

private val _color111: Long = colorOf(0xFF442927)

val color111: Long
    get() = _color111

private val _color112: Long = colorOf(0xFF5D3F3C)

val color112: Long
    get() = _color112

private val _color113: Long = colorOf(0xFFFFDAD6)

val color113: Long
    get() = _color113

private val _color114: Long = colorOf(0xFFE0C38C)

val color114: Long
    get() = _color114

private val _color115: Long = colorOf(0xFF3F2E04)

val color115: Long
    get() = _color115

private val _color116: Long = colorOf(0xFF584419)

val color116: Long
    get() = _color116

private val _color117: Long = colorOf(0xFFFEDFA6)

val color117: Long
    get() = _color117

private val _color118: Long = colorOf(0xFFFFB4AB)

val color118: Long
    get() = _color118

private val _color119: Long = colorOf(0xFF690005)

val color119: Long
    get() = _color119

private val _color120: Long = colorOf(0xFF93000A)

val color120: Long
    get() = _color120

private val _color121: Long = colorOf(0xFFFFDAD6)

val color121: Long
    get() = _color121

private val _color122: Long = colorOf(0xFF1A1110)

val color122: Long
    get() = _color122

/**
 * color123, color125 and color131 share one literal, as color53, color55 and color61 do in run
 * two.
 */
private val _color123: Long = colorOf(0xFFF1DEDC)

val color123: Long
    get() = _color123

private val _color124: Long = colorOf(0xFF1A1110)

val color124: Long
    get() = _color124

private val _color125: Long = colorOf(0xFFF1DEDC)

val color125: Long
    get() = _color125

private val _color126: Long = colorOf(0xFF534341)

val color126: Long
    get() = _color126

private val _color127: Long = colorOf(0xFFD8C2BF)

val color127: Long
    get() = _color127

private val _color128: Long = colorOf(0xFFA08C8A)

val color128: Long
    get() = _color128

private val _color129: Long = colorOf(0xFF534341)

val color129: Long
    get() = _color129

private val _color130: Long = colorOf(0xFF000000)

val color130: Long
    get() = _color130

private val _color131: Long = colorOf(0xFFF1DEDC)

val color131: Long
    get() = _color131

private val _color132: Long = colorOf(0xFF392E2D)

val color132: Long
    get() = _color132

/**
 * color133 repeats color71's literal, the counterpart of the color98/color106 swap.
 */
private val _color133: Long = colorOf(0xFF904A44)

val color133: Long
    get() = _color133

private val _color134: Long = colorOf(0xFF1A1110)

val color134: Long
    get() = _color134

private val _color135: Long = colorOf(0xFF423735)

val color135: Long
    get() = _color135

private val _color136: Long = colorOf(0xFF140C0B)

val color136: Long
    get() = _color136

private val _color137: Long = colorOf(0xFF231918)

val color137: Long
    get() = _color137

private val _color138: Long = colorOf(0xFF271D1C)

val color138: Long
    get() = _color138

private val _color139: Long = colorOf(0xFF322826)

val color139: Long
    get() = _color139

private val color140: Long = colorOf(0xFF3D3231)
