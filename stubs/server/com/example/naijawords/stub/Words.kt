// Stand-in of the game's server (tests and the start command): its small word list with meanings.
package com.example.naijawords.stub

internal class Entry(val language: String, val meaning: String, val example: String?)

// One line per entry: WORD, E (English) or P (Pidgin/Nigerian), the meaning, and "| example".
private const val TABLE = """
CAT E A small furry animal kept as a pet
CATS E More than one cat
DOG E A loyal animal that barks
DOGS E More than one dog
TO E Towards; in the direction of
AT E In or near a place
GO E To move or travel
NO E Not any; the opposite of yes
ON E Resting upon
AN E One; a form of "a" before a vowel
AS E In the way that
IS E A form of "be"
IT E The thing spoken of
IN E Inside
OF E Belonging to
OR E Joins two choices
SO E Very; therefore
UP E Towards a higher place
US E The speaker and others
WE E The speaker and others
ME E The speaker
BE E To exist
DO E To carry out
HE E That man or boy
IF E On condition that
MY E Belonging to me
BY E Near; through
AM E A form of "be" used with I
OX E A large farm animal
HI E A greeting
COT E A small bed
COAT E A garment worn over other clothes
GOAT E A horned animal kept for milk and meat
TOAD E A frog-like animal
TAG E A label fixed to something
GAS E A substance like air; fuel
SAD E Unhappy
DOT E A small round mark
GOT E Past of "get"
ACT E A deed; to do something
TEA E A hot drink made from leaves
EAT E To take food
SEA E A wide body of salt water
SET E To put in place; a group
SIT E To rest on a seat
TEN E The number 10
NET E A mesh for catching things
RAT E A long-tailed rodent
ART E Painting, music and other creative work
STAR E A point of light in the night sky
RAIN E Water falling from clouds
TIN E A soft metal; a can
SON E A male child
SUN E The star that lights the day
NOT E In no way
HOT E Very warm
POT E A deep round vessel for cooking
OGA P Boss, master; a man of standing | Oga don come.
NAIJA P Nigeria; Nigerian | Naija no dey carry last.
WAHALA P Trouble, problem, fuss | No wahala, I go do am.
CHOP P To eat; food | Make we chop first.
SABI P To know; to be good at | I sabi this game well well.
ABEG P Please | Abeg, pass me water.
JOLLOF P Rice cooked in spiced tomato stew | Party no complete without jollof.
EKO P Lagos | Eko o ni baje.
DASH P A gift or tip | Dem dash me money.
DASH E To run quickly
GIST P News, gossip; to chat | Come make I give you gist.
GIST E The main point
WETIN P What | Wetin dey happen?
DEY P Is; to be at | I dey house.
UNA P You all | How una dey?
OYA P Come on; hurry | Oya, make we go.
NA P It is | Na me win.
ABI P Or; isn't it? | You don chop, abi?
DON P Has, have (done) | I don finish.
PIKIN P Child | The pikin dey sleep.
MUMU P Fool | No be mumu I be.
YAWA P Disgrace, trouble | Yawa don gas.
AMALA P Swallow made from yam flour | Amala and ewedu na correct food.
EBA P Swallow made from garri | Make I turn eba.
GARRI P Grains of cassava | Garri dey soak.
SUYA P Spiced grilled meat | Buy suya for me.
DANFO P Yellow minibus of Lagos | I enter danfo go work.
OKADA P Motorcycle taxi | Take okada make you reach quick.
WAKA P To walk; a journey | I waka come.
JARE P Please; for goodness' sake | Leave me jare.
KOBO P A hundredth of a naira | I no get one kobo.
NAIRA P The money of Nigeria | Na one thousand naira.
SHAKARA P Showing off; pretended unconcern | No do me shakara.
"""

internal val WORDS: Map<String, List<Entry>> = TABLE.trim().lines().groupBy({ it.substringBefore(' ') }) { line ->
    val (lang, rest) = line.substringAfter(' ').let { it.take(1) to it.drop(2) }
    Entry(if (lang == "E") "English" else "Pidgin", rest.substringBefore(" | "), rest.substringAfter(" | ", "").ifEmpty { null })
}
