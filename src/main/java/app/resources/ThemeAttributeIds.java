/*
 * Static lookup tables: seventy-one int arrays, attrs01 through attrs71, each an ordered set of
 * attribute identifiers, plus int constants named attrsNNIndexK whose value is K and which name
 * the slot of one entry in the set attrsNN. Nothing here runs code. Callers read the arrays
 * directly and pair them with the constants, as in attrs08[attrs08Index22], which yields
 * 2130969663. Every array lists its values in strictly ascending order, and the constants depend
 * on that order. Inserting or removing an entry shifts each later slot, so every constant for that
 * set at or past the change must be renumbered by hand.
 */
package app.resources;

/**
 * Attribute sets ({@code attrsNN}) and the position of an attribute within its set ({@code attrsNNIndexK}).
 */
@SuppressWarnings("unused")
public final class ThemeAttributeIds {
  /**
   * This first array shows the layout every set follows: smaller values come first, so 16842964
   * precedes 2130969033. Final fixes only the array reference. Its nine elements stay writable
   * through this public field, and any write is seen by every class that reads attrs01 afterwards,
   * because they all share the one array.
   */
  public static final int[] attrs01 = {16842964, 16843919, 16844096, 2130969033, 2130969062, 2130969371, 2130969372,
      2130969373, 2130969755};
  public static final int[] attrs02 = {2130969746, 2130969747, 2130969751, 2130969752};
  public static final int[] attrs03 = {2130969367, 2130969368, 2130969369};
  /**
   * Twenty-eight entries, so any slot used with this array must lie between 0 and 27. Slots 0 to
   * 18 run from 2130968640 to 2130968680, and slot 27, the last, holds 2130970003.
   */
  public static final int[] attrs04 = {2130968640, 2130968653, 2130968663, 2130968664, 2130968665, 2130968666,
      2130968667, 2130968668, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676,
      2130968677, 2130968678, 2130968679, 2130968680, 2130969211, 2130969212, 2130969295, 2130969462, 2130969466,
      2130969549, 2130969551, 2130970002, 2130970003};
  /**
   * Sixteen entries at slots 0 to 15. Named positions for this set start at attrs05Index1, which
   * picks 2130969194, and run to attrs05Index15, which picks 2130970023. Slot 0, holding 16843065,
   * has no named constant.
   */
  public static final int[] attrs05 = {16843065, 2130969194, 2130969236, 2130969239, 2130969244, 2130969476,
      2130969687, 2130969689, 2130969961, 2130969964, 2130969981, 2130970013, 2130970019, 2130970021, 2130970022,
      2130970023};
  public static final int[] attrs06 = {2130968618, 2130968661, 2130969033, 2130969096, 2130969097, 2130969098,
      2130969099, 2130969100, 2130969101, 2130969102, 2130969198, 2130969472, 2130969541, 2130969563, 2130969565,
      2130969566, 2130969629};
  public static final int[] attrs07 = {16843072, 2130968902, 2130969257, 2130969663, 2130969674};
  /**
   * Twenty-five entries, so attrs08Index24 is the last valid slot and returns 2130969686. Slot 22
   * holds 2130969663 and slot 23 holds 2130969674. Only the first of these is named, by
   * attrs08Index22.
   */
  public static final int[] attrs08 = {16843039, 16843040, 16843840, 2130968661, 2130968689, 2130968690, 2130968691,
      2130968692, 2130968693, 2130968694, 2130968696, 2130968697, 2130968698, 2130968699, 2130969171, 2130969400,
      2130969401, 2130969402, 2130969563, 2130969565, 2130969566, 2130969570, 2130969663, 2130969674, 2130969686};
  public static final int[] attrs09 = {2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755,
      2130968756, 2130968757, 2130968758, 2130968759, 2130968760};
  /**
   * Forty-two entries at slots 0 to 41. Tracing the order: slots 0 to 6 take the seven values
   * below 2130968000, slot 7 is 2130968770, and slot 37 is 2130969663. That same value sits at
   * slot 22 of attrs08, so a slot number means something only within its own set.
   */
  public static final int[] attrs10 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
      2130968770, 2130968771, 2130968775, 2130968776, 2130968779, 2130968780, 2130968781, 2130968783, 2130968784,
      2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968794, 2130968795, 2130968796, 2130968798,
      2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130969050, 2130969195,
      2130969215, 2130969220, 2130969637, 2130969663, 2130969674, 2130969692, 2130969878, 2130969893};
  public static final int[] attrs11 = {2130968769, 2130968790, 2130968791, 2130968792, 2130969660, 2130969716,
      2130969717};
  public static final int[] attrs12 = {2130969235, 2130969238, 2130969240, 2130969242, 2130969243};
  public static final int[] attrs13 = {2130968809, 2130968812};
  public static final int[] attrs14 = {2130968810, 2130969434, 2130969661};
  public static final int[] attrs15 = {2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830,
      2130968943, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080,
      2130969081, 2130969082, 2130969083, 2130969095, 2130969161, 2130969465, 2130969644, 2130969646, 2130969756,
      2130969767, 2130969769, 2130969930, 2130969932, 2130969933, 2130969940, 2130969941, 2130969944, 2130969947};
  public static final int[] attrs16 = {2130969305, 2130969306};
  public static final int[] attrs17 = {2130968661, 2130969563, 2130969570};
  public static final int[] attrs18 = {2130968824, 2130969033, 2130969085, 2130969086, 2130969195, 2130969692,
      2130969705};
  public static final int[] attrs19 = {2130968687, 2130968688};
  public static final int[] attrs20 = {16842766, 2130968661, 2130968662, 2130968703, 2130969033, 2130969050,
      2130969103, 2130969104, 2130969195, 2130969213, 2130969464, 2130969605, 2130969637, 2130969663, 2130969674,
      2130969692, 2130969996};
  /**
   * A one-entry set whose sole value, 2130968687, is also slot 0 of attrs19. Each array
   * initializer creates its own array, so attrs21Index0 and attrs19Index0 are both 0 but index
   * different objects.
   */
  public static final int[] attrs21 = {2130968687};
  public static final int[] attrs22 = {2130968661, 2130969398, 2130969400, 2130969401, 2130969402};
  public static final int[] attrs23 = {2130969208, 2130969376};
  public static final int[] attrs24 = {16843017, 16843264, 2130969163};
  public static final int[] attrs25 = {2130969398, 2130969400, 2130969401, 2130969402, 2130969563, 2130969565,
      2130969566, 2130969568, 2130969570};
  public static final int[] attrs26 = {2130969234, 2130969241, 2130969977, 2130969979, 2130969980};
  public static final int[] attrs27 = {2130968910, 2130968911, 2130968926, 2130969239, 2130969243};
  public static final int[] attrs28 = {2130968654, 2130968655, 2130968656, 2130968657, 2130968661};
  public static final int[] attrs29 = {2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408};
  public static final int[] attrs30 = {16843296, 16843916, 2130969025, 2130969711, 2130969712, 2130969713,
      2130969714};
  /**
   * Twenty-four entries at slots 0 to 23. Named constants reach slot 19 (2130969663) and resume at
   * slot 21 (2130969758), so slot 20, holding 2130969674, can be read only by its number.
   */
  public static final int[] attrs31 = {16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237,
      2130968661, 2130968662, 2130968954, 2130969033, 2130969214, 2130969216, 2130969218, 2130969219, 2130969221,
      2130969222, 2130969559, 2130969637, 2130969663, 2130969674, 2130969758, 2130969759, 2130969946};
  public static final int[] attrs32 = {16842766, 16843027, 2130968737, 2130969246, 2130969663, 2130969674};
  public static final int[] attrs33 = {16842766, 16843027, 2130968768, 2130969246, 2130969660, 2130969663,
      2130969674, 2130969717};
  /**
   * Eleven entries. Its constants start at attrs34Index1, which yields 2130968661, and go from
   * attrs34Index5 (2130968985) to attrs34Index7 (2130969616), passing over slot 6 and its value
   * 2130969547.
   */
  public static final int[] attrs34 = {16843277, 2130968661, 2130968982, 2130968983, 2130968984, 2130968985,
      2130969547, 2130969616, 2130970035, 2130970036, 2130970037};
  public static final int[] attrs35 = {16843191, 16843192, 16843193, 16843194, 2130969254, 2130969268, 2130969269,
      2130969276, 2130969277, 2130969282};
  /**
   * Thirteen entries. Slots 0 to 7 have constants, the last of which reads 2130969637. The next
   * constants are attrs36Index11 and attrs36Index12, which read 2130969758 and 2130969759, the two
   * largest values in the set.
   */
  public static final int[] attrs36 = {16843237, 2130968745, 2130968770, 2130968772, 2130968773, 2130968774,
      2130968775, 2130969637, 2130969663, 2130969674, 2130969748, 2130969758, 2130969759};
  /**
   * Eleven entries. The constants cover every slot except 5, which holds 2130968740. That value is
   * also slot 0 of attrs40, so code that wants it must use the slot belonging to the array it
   * actually indexes.
   */
  public static final int[] attrs37 = {16843015, 2130968729, 2130968731, 2130968733, 2130968734, 2130968740,
      2130968761, 2130968777, 2130969051, 2130969058, 2130969998};
  public static final int[] attrs38 = {2130969749, 2130969750};
  public static final int[] attrs39 = {2130969000, 2130969002, 2130969003, 2130969005, 2130969297};
  public static final int[] attrs40 = {2130968740, 2130969998};
  /**
   * Both values here recur in many larger sets, for example at slots 37 and 38 of attrs10 and at
   * slots 63 and 64 of attrs69. Applying attrs41Index0 to attrs10 would read 16842804, not
   * 2130969663.
   */
  public static final int[] attrs41 = {2130969663, 2130969674};
  public static final int[] attrs42 = {2130968981, 2130969757};
  public static final int[] attrs43 = {2130969903, 2130969904, 2130969905, 2130969906, 2130969966, 2130969967,
      2130969968};
  public static final int[] attrs44 = {16843958, 16844144, 16844159, 2130969159, 2130969375};
  public static final int[] attrs45 = {16842804, 16844159, 2130969375};
  public static final int[] attrs46 = {2130968661, 2130968811, 2130969286};
  public static final int[] attrs47 = {2130969395, 2130969397, 2130969541, 2130969768, 2130969931};
  public static final int[] attrs48 = {16843093, 16843097, 16843173, 2130969063, 2130969064, 2130969065, 2130969066,
      2130969067, 2130969070, 2130969084, 2130969399, 2130969663};
  public static final int[] attrs49 = {2130968614, 2130968661, 2130969033, 2130969209, 2130969210, 2130969217,
      2130969252, 2130969253, 2130969255, 2130969258, 2130969260, 2130969261, 2130969265, 2130969266, 2130969267,
      2130969279, 2130969280, 2130969281, 2130969282, 2130969290, 2130969291, 2130969294, 2130969469, 2130969471};
  public static final int[] attrs50 = {2130968823, 2130968935, 2130969062, 2130969069, 2130969071, 2130969072,
      2130969187, 2130969188, 2130969263, 2130969275, 2130969473, 2130969563, 2130969568, 2130969570, 2130969647,
      2130969663, 2130969674, 2130969765};
  public static final int[] attrs51 = {16842931, 16842964, 16842973, 16843039, 2130968706, 2130969002, 2130969003,
      2130969023, 2130969033, 2130969047, 2130969187, 2130969253, 2130969256, 2130969259, 2130969260, 2130969261,
      2130969262, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274,
      2130969278, 2130969280, 2130969282, 2130969283, 2130969471, 2130969663, 2130969674, 2130969743, 2130969761,
      2130969762, 2130969763, 2130969764, 2130969955};
  /**
   * The single value 2130969434 also sits at slot 1 of attrs14, so attrs52Index0 and attrs14Index1
   * reach the same number through different arrays.
   */
  public static final int[] attrs52 = {2130969434};
  public static final int[] attrs53 = {2130969477, 2130970001};
  public static final int[] attrs54 = {2130969247};
  public static final int[] attrs55 = {2130968695};
  public static final int[] attrs56 = {16842804, 16843039, 16843087, 16843088, 2130968661, 2130968987, 2130968989,
      2130969033, 2130969162, 2130969196, 2130969371, 2130969372, 2130969541, 2130969758, 2130969759, 2130969875,
      2130969929};
  public static final int[] attrs57 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
      2130968628, 2130968629, 2130968643, 2130968651, 2130968661, 2130968813, 2130968901, 2130968988, 2130969172,
      2130969187, 2130969196, 2130969223, 2130969298, 2130969612, 2130969613, 2130969653, 2130969654, 2130969655,
      2130969766, 2130969778, 2130969997, 2130970010};
  public static final int[] attrs58 = {2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968955,
      2130968956, 2130968957, 2130968958, 2130968959};
  public static final int[] attrs59 = {2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941,
      2130968942, 2130969663, 2130969674, 2130969758, 2130969759};
  public static final int[] attrs60 = {16843039, 16843040, 16843840, 2130968661, 2130968689, 2130968948, 2130969663,
      2130969674};
  /**
   * Forty-one entries at slots 0 to 40. The last is 2130969980, which is also the final entry of
   * attrs26.
   */
  public static final int[] attrs61 = {16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968762,
      2130969185, 2130969186, 2130969289, 2130969292, 2130969478, 2130969900, 2130969901, 2130969902, 2130969907,
      2130969908, 2130969909, 2130969913, 2130969914, 2130969915, 2130969916, 2130969917, 2130969921, 2130969922,
      2130969923, 2130969924, 2130969961, 2130969962, 2130969963, 2130969965, 2130969969, 2130969970, 2130969971,
      2130969972, 2130969973, 2130969974, 2130969975, 2130969976, 2130969978, 2130969980};
  public static final int[] attrs62 = {2130969720, 2130969721, 2130969722};
  public static final int[] attrs63 = {16843039, 2130968612, 2130968631, 2130968658, 2130968661, 2130968662,
      2130969033, 2130969460, 2130969663, 2130969674};
  public static final int[] attrs64 = {2130970024};
  /**
   * Holds only 2130969998, the same value stored at slot 1 of attrs40 and at slot 10 of attrs37.
   */
  public static final int[] attrs65 = {2130969998};
  public static final int[] attrs66 = {16842754, 16842994, 16843087};
  public static final int[] attrs67 = {2130969784, 2130969785, 2130969786, 2130969787, 2130969788, 2130969789,
      2130969790, 2130969791, 2130969792, 2130969793, 2130969794, 2130969795, 2130969796, 2130969797, 2130969798,
      2130969799, 2130969800, 2130969801, 2130969802, 2130969803, 2130969804, 2130969805, 2130969807, 2130969808,
      2130969810, 2130969811, 2130969812};
  public static final int[] attrs68 = {2130969883};
  /**
   * The largest set: 75 entries at slots 0 to 74, with attrs69Index74 reading the last value,
   * 2130969777. Slots follow ascending order: the seven values below 2130968000 take slots 0 to 6,
   * and 2130968711 starts at slot 7. The values 2130969663 and 2130969674 sit at slots 63 and 64,
   * and no constants name them, so the constants go from attrs69Index62 straight to
   * attrs69Index65.
   */
  public static final int[] attrs69 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098,
      2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719,
      2130968720, 2130968721, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968965, 2130968968,
      2130968969, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046,
      2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969059, 2130969060, 2130969068,
      2130969190, 2130969191, 2130969192, 2130969193, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
      2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969588, 2130969589, 2130969590, 2130969601,
      2130969602, 2130969603, 2130969663, 2130969674, 2130969736, 2130969737, 2130969738, 2130969739, 2130969740,
      2130969741, 2130969742, 2130969775, 2130969776, 2130969777};
  public static final int[] attrs70 = {16842804, 2130969048, 2130969049};
  /**
   * The final set. Its nine entries run from 16842804 at slot 0 to 2130969691 at slot 8, so slots
   * used with it must stay below 9.
   */
  public static final int[] attrs71 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
      2130968661, 2130969691};
  /**
   * Each index constant is a static final int initialised from a literal, which makes it a
   * compile-time constant that Java copies into every class using it. Changing a value here
   * therefore does not reach callers until they are recompiled. The arrays are not copied this
   * way; they are read at run time.
   */
  public static final int attrs08Index0 = 0;
  /**
   * Constants for different sets are interleaved rather than grouped. Declaration order has no
   * effect on constants, so a new one can go anywhere. Its value must still match its suffix and
   * stay below its set's length, which is 42 for attrs10.
   */
  public static final int attrs10Index26 = 26;
  public static final int attrs30Index1 = 1;
  public static final int attrs44Index2 = 2;
  public static final int attrs60Index3 = 3;
  public static final int attrs69Index27 = 27;
  public static final int attrs08Index1 = 1;
  public static final int attrs10Index27 = 27;
  public static final int attrs30Index2 = 2;
  /**
   * attrs35Index0 reads 16843191. attrs35 has ten entries, and its constants run unbroken from 0
   * through 9, so every slot of that set has a name.
   */
  public static final int attrs35Index0 = 0;
  public static final int attrs44Index3 = 3;
  public static final int attrs60Index4 = 4;
  public static final int attrs69Index28 = 28;
  public static final int attrs08Index2 = 2;
  public static final int attrs10Index28 = 28;
  public static final int attrs30Index3 = 3;
  public static final int attrs35Index1 = 1;
  public static final int attrs44Index4 = 4;
  public static final int attrs60Index5 = 5;
  public static final int attrs69Index29 = 29;
  public static final int attrs08Index3 = 3;
  public static final int attrs10Index29 = 29;
  public static final int attrs30Index4 = 4;
  public static final int attrs35Index2 = 2;
  public static final int attrs60Index6 = 6;
  public static final int attrs69Index30 = 30;
  public static final int attrs08Index4 = 4;
  public static final int attrs10Index30 = 30;
  public static final int attrs30Index5 = 5;
  public static final int attrs35Index3 = 3;
  /**
   * attrs45 and attrs44 share the values 16844159 and 2130969375, but at different slots: 1 and 2
   * in attrs45, and 2 and 4 in attrs44. A constant from one set cannot stand in for the other.
   */
  public static final int attrs45Index0 = 0;
  public static final int attrs69Index31 = 31;
  public static final int attrs08Index5 = 5;
  public static final int attrs10Index31 = 31;
  public static final int attrs30Index6 = 6;
  public static final int attrs35Index4 = 4;
  public static final int attrs45Index1 = 1;
  public static final int attrs69Index32 = 32;
  public static final int attrs08Index6 = 6;
  public static final int attrs10Index32 = 32;
  public static final int attrs35Index5 = 5;
  public static final int attrs45Index2 = 2;
  public static final int attrs69Index33 = 33;
  public static final int attrs08Index7 = 7;
  public static final int attrs10Index33 = 33;
  public static final int attrs31Index0 = 0;
  public static final int attrs35Index6 = 6;
  public static final int attrs63Index0 = 0;
  public static final int attrs69Index34 = 34;
  public static final int attrs08Index8 = 8;
  public static final int attrs10Index34 = 34;
  public static final int attrs31Index1 = 1;
  public static final int attrs35Index7 = 7;
  public static final int attrs46Index0 = 0;
  public static final int attrs63Index1 = 1;
  public static final int attrs69Index35 = 35;
  public static final int attrs08Index9 = 9;
  public static final int attrs10Index35 = 35;
  public static final int attrs31Index2 = 2;
  public static final int attrs35Index8 = 8;
  public static final int attrs46Index1 = 1;
  public static final int attrs63Index2 = 2;
  public static final int attrs69Index36 = 36;
  public static final int attrs08Index10 = 10;
  public static final int attrs10Index36 = 36;
  public static final int attrs31Index3 = 3;
  public static final int attrs35Index9 = 9;
  public static final int attrs46Index2 = 2;
  public static final int attrs63Index3 = 3;
  public static final int attrs69Index37 = 37;
  public static final int attrs08Index11 = 11;
  public static final int attrs10Index37 = 37;
  public static final int attrs31Index4 = 4;
  public static final int attrs63Index4 = 4;
  public static final int attrs69Index38 = 38;
  public static final int attrs08Index12 = 12;
  /**
   * attrs10Index39 follows attrs10Index37, and no constant names slot 38 between them. Slot 38
   * holds 2130969674 and slot 39 holds 2130969692.
   */
  public static final int attrs10Index39 = 39;
  public static final int attrs31Index5 = 5;
  public static final int attrs36Index0 = 0;
  public static final int attrs47Index0 = 0;
  public static final int attrs63Index5 = 5;
  public static final int attrs69Index39 = 39;
  public static final int attrs08Index13 = 13;
  public static final int attrs10Index40 = 40;
  public static final int attrs31Index6 = 6;
  public static final int attrs36Index1 = 1;
  public static final int attrs47Index1 = 1;
  public static final int attrs63Index6 = 6;
  public static final int attrs69Index40 = 40;
  public static final int attrs08Index14 = 14;
  public static final int attrs10Index41 = 41;
  public static final int attrs31Index7 = 7;
  public static final int attrs36Index2 = 2;
  public static final int attrs47Index2 = 2;
  public static final int attrs63Index7 = 7;
  public static final int attrs69Index41 = 41;
  public static final int attrs08Index15 = 15;
  public static final int attrs31Index8 = 8;
  public static final int attrs36Index3 = 3;
  public static final int attrs47Index3 = 3;
  public static final int attrs63Index8 = 8;
  public static final int attrs69Index42 = 42;
  public static final int attrs08Index16 = 16;
  public static final int attrs31Index9 = 9;
  public static final int attrs36Index4 = 4;
  public static final int attrs47Index4 = 4;
  public static final int attrs63Index9 = 9;
  public static final int attrs69Index43 = 43;
  public static final int attrs08Index17 = 17;
  public static final int attrs12Index0 = 0;
  public static final int attrs31Index10 = 10;
  public static final int attrs36Index5 = 5;
  public static final int attrs69Index44 = 44;
  public static final int attrs08Index18 = 18;
  public static final int attrs12Index1 = 1;
  public static final int attrs31Index11 = 11;
  public static final int attrs36Index6 = 6;
  public static final int attrs64Index0 = 0;
  public static final int attrs69Index45 = 45;
  public static final int attrs08Index19 = 19;
  public static final int attrs12Index2 = 2;
  public static final int attrs31Index12 = 12;
  public static final int attrs36Index7 = 7;
  public static final int attrs69Index46 = 46;
  public static final int attrs08Index20 = 20;
  public static final int attrs12Index3 = 3;
  public static final int attrs31Index13 = 13;
  /**
   * attrs36Index11 comes directly after attrs36Index7 in that set's sequence. Slots 8 to 10 of
   * attrs36 hold 2130969663, 2130969674 and 2130969748 and have no name.
   */
  public static final int attrs36Index11 = 11;
  public static final int attrs69Index47 = 47;
  public static final int attrs08Index21 = 21;
  public static final int attrs12Index4 = 4;
  public static final int attrs31Index14 = 14;
  public static final int attrs36Index12 = 12;
  public static final int attrs69Index48 = 48;
  public static final int attrs08Index22 = 22;
  public static final int attrs31Index15 = 15;
  public static final int attrs52Index0 = 0;
  public static final int attrs69Index49 = 49;
  /**
   * attrs08Index24 is the largest valid slot for attrs08, whose length is 25. A value of 25 or
   * more would make the array access throw ArrayIndexOutOfBoundsException.
   */
  public static final int attrs08Index24 = 24;
  public static final int attrs13Index0 = 0;
  public static final int attrs31Index16 = 16;
  public static final int attrs37Index0 = 0;
  public static final int attrs68Index0 = 0;
  public static final int attrs69Index50 = 50;
  public static final int attrs13Index1 = 1;
  public static final int attrs31Index17 = 17;
  public static final int attrs37Index1 = 1;
  public static final int attrs69Index51 = 51;
  /**
   * attrs09Index0 reads 2130968750, the first of the eleven consecutive values 2130968750 to
   * 2130968760 in attrs09. It is the only named slot for that set.
   */
  public static final int attrs09Index0 = 0;
  public static final int attrs31Index18 = 18;
  public static final int attrs37Index2 = 2;
  /**
   * attrs69Index0 reads 16842766, the smallest value in attrs69, because slot numbers follow the
   * ascending order of the values.
   */
  public static final int attrs69Index0 = 0;
  public static final int attrs69Index52 = 52;
  public static final int attrs14Index0 = 0;
  public static final int attrs31Index19 = 19;
  public static final int attrs37Index3 = 3;
  public static final int attrs55Index0 = 0;
  public static final int attrs69Index1 = 1;
  public static final int attrs69Index53 = 53;
  public static final int attrs10Index0 = 0;
  public static final int attrs14Index1 = 1;
  public static final int attrs31Index21 = 21;
  public static final int attrs37Index4 = 4;
  public static final int attrs69Index2 = 2;
  public static final int attrs69Index54 = 54;
  public static final int attrs10Index1 = 1;
  public static final int attrs14Index2 = 2;
  public static final int attrs31Index22 = 22;
  public static final int attrs37Index6 = 6;
  public static final int attrs69Index3 = 3;
  public static final int attrs69Index55 = 55;
  public static final int attrs03Index0 = 0;
  public static final int attrs10Index3 = 3;
  public static final int attrs31Index23 = 23;
  public static final int attrs37Index7 = 7;
  public static final int attrs69Index4 = 4;
  public static final int attrs69Index56 = 56;
  public static final int attrs03Index1 = 1;
  public static final int attrs10Index4 = 4;
  public static final int attrs37Index8 = 8;
  public static final int attrs58Index0 = 0;
  public static final int attrs69Index5 = 5;
  public static final int attrs69Index57 = 57;
  public static final int attrs03Index2 = 2;
  public static final int attrs10Index5 = 5;
  public static final int attrs32Index0 = 0;
  public static final int attrs37Index9 = 9;
  public static final int attrs58Index1 = 1;
  public static final int attrs69Index6 = 6;
  public static final int attrs69Index58 = 58;
  public static final int attrs10Index6 = 6;
  public static final int attrs32Index1 = 1;
  public static final int attrs37Index10 = 10;
  public static final int attrs58Index2 = 2;
  public static final int attrs69Index7 = 7;
  public static final int attrs69Index59 = 59;
  public static final int attrs10Index7 = 7;
  public static final int attrs32Index2 = 2;
  public static final int attrs58Index3 = 3;
  public static final int attrs69Index8 = 8;
  public static final int attrs69Index60 = 60;
  public static final int attrs05Index1 = 1;
  public static final int attrs10Index8 = 8;
  public static final int attrs19Index0 = 0;
  public static final int attrs32Index3 = 3;
  public static final int attrs58Index4 = 4;
  public static final int attrs69Index9 = 9;
  public static final int attrs69Index61 = 61;
  public static final int attrs05Index2 = 2;
  public static final int attrs10Index9 = 9;
  public static final int attrs19Index1 = 1;
  public static final int attrs32Index4 = 4;
  /**
   * Constants for attrs39 cover slots 0 to 3, ending at 2130969005. Slot 4, holding 2130969297, is
   * the set's last entry.
   */
  public static final int attrs39Index0 = 0;
  public static final int attrs58Index5 = 5;
  public static final int attrs69Index10 = 10;
  public static final int attrs69Index62 = 62;
  public static final int attrs05Index3 = 3;
  public static final int attrs10Index10 = 10;
  public static final int attrs32Index5 = 5;
  public static final int attrs39Index1 = 1;
  public static final int attrs58Index6 = 6;
  public static final int attrs69Index11 = 11;
  /**
   * attrs69Index65 through attrs69Index74 name the ten final slots of attrs69, from 2130969736 up
   * to 2130969777.
   */
  public static final int attrs69Index65 = 65;
  public static final int attrs05Index4 = 4;
  public static final int attrs10Index11 = 11;
  public static final int attrs39Index2 = 2;
  public static final int attrs58Index7 = 7;
  public static final int attrs69Index12 = 12;
  public static final int attrs69Index66 = 66;
  public static final int attrs05Index5 = 5;
  public static final int attrs10Index12 = 12;
  public static final int attrs21Index0 = 0;
  /**
   * attrs33 is named only at slots 0, 2, 4 and 7, which read 16842766, 2130968768, 2130969660 and
   * 2130969717. The other four of its eight slots are reached by number alone.
   */
  public static final int attrs33Index0 = 0;
  public static final int attrs39Index3 = 3;
  public static final int attrs58Index8 = 8;
  public static final int attrs69Index13 = 13;
  public static final int attrs69Index67 = 67;
  public static final int attrs05Index6 = 6;
  public static final int attrs10Index13 = 13;
  public static final int attrs33Index2 = 2;
  public static final int attrs58Index9 = 9;
  public static final int attrs69Index14 = 14;
  public static final int attrs69Index68 = 68;
  public static final int attrs05Index7 = 7;
  public static final int attrs10Index14 = 14;
  public static final int attrs33Index4 = 4;
  public static final int attrs40Index0 = 0;
  public static final int attrs69Index15 = 15;
  public static final int attrs69Index69 = 69;
  public static final int attrs05Index8 = 8;
  public static final int attrs10Index15 = 15;
  public static final int attrs33Index7 = 7;
  public static final int attrs40Index1 = 1;
  public static final int attrs59Index0 = 0;
  public static final int attrs69Index16 = 16;
  public static final int attrs69Index70 = 70;
  public static final int attrs05Index9 = 9;
  public static final int attrs10Index16 = 16;
  public static final int attrs24Index0 = 0;
  public static final int attrs59Index1 = 1;
  public static final int attrs69Index17 = 17;
  public static final int attrs69Index71 = 71;
  public static final int attrs05Index10 = 10;
  public static final int attrs10Index17 = 17;
  public static final int attrs24Index1 = 1;
  public static final int attrs34Index1 = 1;
  public static final int attrs41Index0 = 0;
  public static final int attrs59Index2 = 2;
  public static final int attrs69Index18 = 18;
  public static final int attrs69Index72 = 72;
  public static final int attrs05Index11 = 11;
  public static final int attrs10Index18 = 18;
  public static final int attrs24Index2 = 2;
  public static final int attrs34Index2 = 2;
  public static final int attrs41Index1 = 1;
  public static final int attrs59Index3 = 3;
  public static final int attrs69Index19 = 19;
  public static final int attrs69Index73 = 73;
  public static final int attrs05Index12 = 12;
  public static final int attrs10Index19 = 19;
  public static final int attrs34Index3 = 3;
  public static final int attrs59Index4 = 4;
  public static final int attrs69Index20 = 20;
  public static final int attrs69Index74 = 74;
  public static final int attrs05Index13 = 13;
  public static final int attrs10Index20 = 20;
  public static final int attrs34Index4 = 4;
  public static final int attrs42Index0 = 0;
  public static final int attrs59Index5 = 5;
  public static final int attrs69Index21 = 21;
  public static final int attrs05Index14 = 14;
  public static final int attrs10Index21 = 21;
  public static final int attrs34Index5 = 5;
  public static final int attrs42Index1 = 1;
  public static final int attrs59Index6 = 6;
  public static final int attrs69Index22 = 22;
  public static final int attrs70Index0 = 0;
  public static final int attrs05Index15 = 15;
  public static final int attrs10Index22 = 22;
  public static final int attrs34Index7 = 7;
  /**
   * attrs59Index9 and attrs59Index10 name the last two slots of attrs59, which hold 2130969758 and
   * 2130969759. Slots 7 and 8, holding 2130969663 and 2130969674, have no name.
   */
  public static final int attrs59Index9 = 9;
  public static final int attrs69Index23 = 23;
  public static final int attrs70Index1 = 1;
  public static final int attrs10Index23 = 23;
  public static final int attrs34Index8 = 8;
  public static final int attrs59Index10 = 10;
  public static final int attrs69Index24 = 24;
  public static final int attrs70Index2 = 2;
  public static final int attrs10Index24 = 24;
  public static final int attrs34Index9 = 9;
  public static final int attrs44Index0 = 0;
  public static final int attrs69Index25 = 25;
  public static final int attrs10Index25 = 25;
  public static final int attrs30Index0 = 0;
  public static final int attrs34Index10 = 10;
  public static final int attrs44Index1 = 1;
  /**
   * attrs60Index2 through attrs60Index6 name a middle run of attrs60: slot 2 is 16843840 and slot
   * 6 is 2130969663. Slots 0, 1 and 7 at either end have no constant.
   */
  public static final int attrs60Index2 = 2;
  /**
   * The last declared constant, attrs69Index26, reads 2130969039. That is the first of eight
   * consecutive values, 2130969039 to 2130969046, which fill slots 26 to 33 of attrs69, so
   * attrs69Index27 reads 2130969040.
   */
  public static final int attrs69Index26 = 26;
}
