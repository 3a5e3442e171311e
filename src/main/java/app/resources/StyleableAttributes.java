/*
 * Holds 38 numbered arrays of attribute ids, styleAttrIdsGroup1 to styleAttrIdsGroup38, and int
 * constants that name positions inside them. In styleIndexGroupNItemK, K is an index into
 * styleAttrIdsGroupN, and the constant's value always equals K. There are no methods; the only
 * work is the class initializer building the arrays. Other code reads an id by pairing an array
 * with the index constants that share its group number. Each array lists its ids in ascending
 * numeric order, and a group's index constants stay correct only while that array's order and
 * length are unchanged. The index fields are static final ints with constant initializers, so the
 * Java compiler copies their values into classes that use them, while the arrays are read at run
 * time.
 */
package app.resources;

/**
 * Attribute id arrays for styled attributes, each followed in its group by the
 * positions of single attributes within that array.
 */
public final class StyleableAttributes {
    /**
     * Positions in the two-entry styleAttrIdsGroup1: index 0 reads 2130969171 and index 1 reads
     * 2130969172.
     */
    public static final int styleIndexGroup1Item0 = 0;
    public static final int styleIndexGroup1Item1 = 1;
    /**
     * Positions 0 to 6 cover all seven entries of styleAttrIdsGroup2; styleIndexGroup2Item6 reads
     * 2130969625, the last and largest id in that array.
     */
    public static final int styleIndexGroup2Item0 = 0;
    public static final int styleIndexGroup2Item1 = 1;
    public static final int styleIndexGroup2Item2 = 2;
    public static final int styleIndexGroup2Item3 = 3;
    public static final int styleIndexGroup2Item4 = 4;
    public static final int styleIndexGroup2Item5 = 5;
    public static final int styleIndexGroup2Item6 = 6;
    /**
     * This is the only position in the one-element styleAttrIdsGroup3; any other index on that
     * array throws ArrayIndexOutOfBoundsException.
     */
    public static final int styleIndexGroup3Item0 = 0;
    /**
     * Positions 0 to 16 of styleAttrIdsGroup4, whose 18 entries run to index 17. Index 16 reads
     * 2130969403, but that same id sits at index 37 in group 6 and at index 0 in group 23, so an
     * index constant only works with the array of its own group number.
     */
    public static final int styleIndexGroup4Item0 = 0;
    public static final int styleIndexGroup4Item1 = 1;
    public static final int styleIndexGroup4Item2 = 2;
    public static final int styleIndexGroup4Item3 = 3;
    public static final int styleIndexGroup4Item4 = 4;
    public static final int styleIndexGroup4Item5 = 5;
    public static final int styleIndexGroup4Item6 = 6;
    public static final int styleIndexGroup4Item7 = 7;
    public static final int styleIndexGroup4Item8 = 8;
    public static final int styleIndexGroup4Item9 = 9;
    public static final int styleIndexGroup4Item10 = 10;
    public static final int styleIndexGroup4Item11 = 11;
    public static final int styleIndexGroup4Item12 = 12;
    public static final int styleIndexGroup4Item13 = 13;
    public static final int styleIndexGroup4Item14 = 14;
    public static final int styleIndexGroup4Item15 = 15;
    public static final int styleIndexGroup4Item16 = 16;
    /**
     * Group 5 has a single position constant, index 3, although styleAttrIdsGroup5 holds 13 ids;
     * counting from index 0 (16843071), index 3 lands on 2130968717.
     */
    public static final int styleIndexGroup5Item3 = 3;
    /**
     * Positions in styleAttrIdsGroup6, a 42-entry array with indices 0 to 41. Inserting an id into
     * that array shifts every later entry, so each constant past the insertion point would have to
     * grow by one to keep reading the same id.
     */
    public static final int styleIndexGroup6Item0 = 0;
    public static final int styleIndexGroup6Item1 = 1;
    public static final int styleIndexGroup6Item2 = 2;
    public static final int styleIndexGroup6Item3 = 3;
    public static final int styleIndexGroup6Item4 = 4;
    public static final int styleIndexGroup6Item5 = 5;
    public static final int styleIndexGroup6Item6 = 6;
    public static final int styleIndexGroup6Item7 = 7;
    public static final int styleIndexGroup6Item8 = 8;
    public static final int styleIndexGroup6Item9 = 9;
    public static final int styleIndexGroup6Item10 = 10;
    public static final int styleIndexGroup6Item11 = 11;
    public static final int styleIndexGroup6Item12 = 12;
    public static final int styleIndexGroup6Item13 = 13;
    public static final int styleIndexGroup6Item14 = 14;
    public static final int styleIndexGroup6Item15 = 15;
    public static final int styleIndexGroup6Item16 = 16;
    public static final int styleIndexGroup6Item17 = 17;
    public static final int styleIndexGroup6Item18 = 18;
    public static final int styleIndexGroup6Item19 = 19;
    public static final int styleIndexGroup6Item20 = 20;
    public static final int styleIndexGroup6Item21 = 21;
    public static final int styleIndexGroup6Item22 = 22;
    public static final int styleIndexGroup6Item23 = 23;
    public static final int styleIndexGroup6Item24 = 24;
    public static final int styleIndexGroup6Item25 = 25;
    public static final int styleIndexGroup6Item26 = 26;
    public static final int styleIndexGroup6Item27 = 27;
    public static final int styleIndexGroup6Item28 = 28;
    public static final int styleIndexGroup6Item29 = 29;
    public static final int styleIndexGroup6Item30 = 30;
    public static final int styleIndexGroup6Item31 = 31;
    public static final int styleIndexGroup6Item32 = 32;
    public static final int styleIndexGroup6Item33 = 33;
    public static final int styleIndexGroup6Item34 = 34;
    public static final int styleIndexGroup6Item35 = 35;
    public static final int styleIndexGroup6Item36 = 36;
    public static final int styleIndexGroup6Item37 = 37;
    /**
     * The group 6 constants step from 37 to 39 here; index 39 reads 2130969413, and index 41, the
     * final entry, reads 2130969551.
     */
    public static final int styleIndexGroup6Item39 = 39;
    public static final int styleIndexGroup6Item40 = 40;
    public static final int styleIndexGroup6Item41 = 41;
    /**
     * Positions 0 to 6 of styleAttrIdsGroup7. Its ids 2130969400 and 2130969422, at indices 4 and
     * 6 here, also appear in styleAttrIdsGroup17 at indices 1 and 2.
     */
    public static final int styleIndexGroup7Item0 = 0;
    public static final int styleIndexGroup7Item1 = 1;
    public static final int styleIndexGroup7Item2 = 2;
    public static final int styleIndexGroup7Item3 = 3;
    public static final int styleIndexGroup7Item4 = 4;
    public static final int styleIndexGroup7Item5 = 5;
    public static final int styleIndexGroup7Item6 = 6;
    /**
     * Both positions of the two-entry styleAttrIdsGroup8, which read 2130968776 and 2130968779.
     */
    public static final int styleIndexGroup8Item0 = 0;
    public static final int styleIndexGroup8Item1 = 1;
    /**
     * Positions 0 to 2 of styleAttrIdsGroup9; index 1 reads 2130969220, which is also the sole
     * entry of styleAttrIdsGroup28.
     */
    public static final int styleIndexGroup9Item0 = 0;
    public static final int styleIndexGroup9Item1 = 1;
    public static final int styleIndexGroup9Item2 = 2;
    /**
     * Both positions of styleAttrIdsGroup10; index 0 reads 2130968669, the same id that
     * styleAttrIdsGroup12 holds alone.
     */
    public static final int styleIndexGroup10Item0 = 0;
    public static final int styleIndexGroup10Item1 = 1;
    /**
     * Positions in the 17-entry styleAttrIdsGroup11; index 0 reads 16842766, which also opens
     * groups 31 and 36 at index 0.
     */
    public static final int styleIndexGroup11Item0 = 0;
    public static final int styleIndexGroup11Item1 = 1;
    public static final int styleIndexGroup11Item2 = 2;
    public static final int styleIndexGroup11Item3 = 3;
    public static final int styleIndexGroup11Item4 = 4;
    public static final int styleIndexGroup11Item5 = 5;
    public static final int styleIndexGroup11Item6 = 6;
    public static final int styleIndexGroup11Item7 = 7;
    public static final int styleIndexGroup11Item8 = 8;
    public static final int styleIndexGroup11Item9 = 9;
    public static final int styleIndexGroup11Item10 = 10;
    public static final int styleIndexGroup11Item11 = 11;
    public static final int styleIndexGroup11Item12 = 12;
    /**
     * The group 11 constants resume at 15 after 12; index 15 reads 2130969413, and index 16, the
     * last entry, reads 2130969621.
     */
    public static final int styleIndexGroup11Item15 = 15;
    public static final int styleIndexGroup11Item16 = 16;
    /**
     * Index 0 is the only valid position in the one-element styleAttrIdsGroup12.
     */
    public static final int styleIndexGroup12Item0 = 0;
    /**
     * Both positions of styleAttrIdsGroup13, which read 2130969086 and 2130969178.
     */
    public static final int styleIndexGroup13Item0 = 0;
    public static final int styleIndexGroup13Item1 = 1;
    /**
     * Positions 0 to 2 of styleAttrIdsGroup14; because the array is in ascending order, index 2
     * reads its largest id, 2130969012.
     */
    public static final int styleIndexGroup14Item0 = 0;
    public static final int styleIndexGroup14Item1 = 1;
    public static final int styleIndexGroup14Item2 = 2;
    /**
     * Index 0 of styleAttrIdsGroup15, whose single entry is 16843296.
     */
    public static final int styleIndexGroup15Item0 = 0;
    /**
     * Positions in the 21-entry styleAttrIdsGroup16. Indices 1 to 4 read the consecutive ids
     * 16843191 to 16843194, which also fill indices 0 to 3 of styleAttrIdsGroup19.
     */
    public static final int styleIndexGroup16Item0 = 0;
    public static final int styleIndexGroup16Item1 = 1;
    public static final int styleIndexGroup16Item2 = 2;
    public static final int styleIndexGroup16Item3 = 3;
    public static final int styleIndexGroup16Item4 = 4;
    public static final int styleIndexGroup16Item5 = 5;
    public static final int styleIndexGroup16Item6 = 6;
    public static final int styleIndexGroup16Item7 = 7;
    public static final int styleIndexGroup16Item8 = 8;
    public static final int styleIndexGroup16Item9 = 9;
    public static final int styleIndexGroup16Item10 = 10;
    public static final int styleIndexGroup16Item11 = 11;
    public static final int styleIndexGroup16Item12 = 12;
    public static final int styleIndexGroup16Item13 = 13;
    public static final int styleIndexGroup16Item14 = 14;
    public static final int styleIndexGroup16Item15 = 15;
    public static final int styleIndexGroup16Item16 = 16;
    /**
     * The group 16 constants skip from 16 to 19. Index 19 reads 2130969456 and index 20 reads
     * 2130969457, the same pair that sits at indices 10 and 11 of styleAttrIdsGroup20.
     */
    public static final int styleIndexGroup16Item19 = 19;
    public static final int styleIndexGroup16Item20 = 20;
    /**
     * Positions 0 to 2 cover all three entries of styleAttrIdsGroup17.
     */
    public static final int styleIndexGroup17Item0 = 0;
    public static final int styleIndexGroup17Item1 = 1;
    public static final int styleIndexGroup17Item2 = 2;
    /**
     * Positions in the ten-entry styleAttrIdsGroup18; these constants start at index 1, which
     * reads 2130968875.
     */
    public static final int styleIndexGroup18Item1 = 1;
    public static final int styleIndexGroup18Item2 = 2;
    public static final int styleIndexGroup18Item3 = 3;
    public static final int styleIndexGroup18Item4 = 4;
    /**
     * Group 18 steps from 4 to 6; index 6 reads 2130969368, and index 9, the final entry, reads
     * 2130969653.
     */
    public static final int styleIndexGroup18Item6 = 6;
    public static final int styleIndexGroup18Item7 = 7;
    public static final int styleIndexGroup18Item8 = 8;
    public static final int styleIndexGroup18Item9 = 9;
    /**
     * Positions 0 to 9, one for each entry of styleAttrIdsGroup19. Index 9 reads 2130969092, which
     * sits at index 8 of styleAttrIdsGroup27.
     */
    public static final int styleIndexGroup19Item0 = 0;
    public static final int styleIndexGroup19Item1 = 1;
    public static final int styleIndexGroup19Item2 = 2;
    public static final int styleIndexGroup19Item3 = 3;
    public static final int styleIndexGroup19Item4 = 4;
    public static final int styleIndexGroup19Item5 = 5;
    public static final int styleIndexGroup19Item6 = 6;
    public static final int styleIndexGroup19Item7 = 7;
    public static final int styleIndexGroup19Item8 = 8;
    public static final int styleIndexGroup19Item9 = 9;
    /**
     * Positions in the 12-entry styleAttrIdsGroup20. Index 0 reads 16843237, an id found at index
     * 6 of group 6 and at index 5 of group 16, so each group reaches the same id through a
     * different index.
     */
    public static final int styleIndexGroup20Item0 = 0;
    public static final int styleIndexGroup20Item1 = 1;
    public static final int styleIndexGroup20Item2 = 2;
    public static final int styleIndexGroup20Item3 = 3;
    public static final int styleIndexGroup20Item4 = 4;
    public static final int styleIndexGroup20Item5 = 5;
    public static final int styleIndexGroup20Item6 = 6;
    /**
     * The group 20 constants jump from 6 to 10, which reads 2130969456; index 11, the last entry,
     * reads 2130969457.
     */
    public static final int styleIndexGroup20Item10 = 10;
    public static final int styleIndexGroup20Item11 = 11;
    /**
     * Both positions of styleAttrIdsGroup21. That array holds the same two ids as
     * styleAttrIdsGroup22, but each group's constants still pair with its own array.
     */
    public static final int styleIndexGroup21Item0 = 0;
    public static final int styleIndexGroup21Item1 = 1;
    /**
     * Both positions of styleAttrIdsGroup22; index 0 reads 2130968713 and index 1 reads
     * 2130969622, matching group 21.
     */
    public static final int styleIndexGroup22Item0 = 0;
    public static final int styleIndexGroup22Item1 = 1;
    /**
     * Both positions of styleAttrIdsGroup23. Its only ids are 2130969403 and 2130969406, the pair
     * that also appears at other indices in groups 4, 6, 11, 16, 20 and 36.
     */
    public static final int styleIndexGroup23Item0 = 0;
    public static final int styleIndexGroup23Item1 = 1;
    /**
     * Positions 0 to 2 of styleAttrIdsGroup24; only index 0 differs from group 25, reading
     * 16843958 here and 16842804 there.
     */
    public static final int styleIndexGroup24Item0 = 0;
    public static final int styleIndexGroup24Item1 = 1;
    public static final int styleIndexGroup24Item2 = 2;
    /**
     * Positions 0 to 2 of styleAttrIdsGroup25; indices 1 and 2 read 16844159 and 2130969177, the
     * same as in group 24.
     */
    public static final int styleIndexGroup25Item0 = 0;
    public static final int styleIndexGroup25Item1 = 1;
    public static final int styleIndexGroup25Item2 = 2;
    /**
     * Positions 0 to 2 cover all three entries of styleAttrIdsGroup26.
     */
    public static final int styleIndexGroup26Item0 = 0;
    public static final int styleIndexGroup26Item1 = 1;
    public static final int styleIndexGroup26Item2 = 2;
    /**
     * Positions 0 to 10, one per entry of the 11-entry styleAttrIdsGroup27. Index 0 reads
     * 2130968660, which also appears in groups 4, 11, 16, 32 and 38 at other indices.
     */
    public static final int styleIndexGroup27Item0 = 0;
    public static final int styleIndexGroup27Item1 = 1;
    public static final int styleIndexGroup27Item2 = 2;
    public static final int styleIndexGroup27Item3 = 3;
    public static final int styleIndexGroup27Item4 = 4;
    public static final int styleIndexGroup27Item5 = 5;
    public static final int styleIndexGroup27Item6 = 6;
    public static final int styleIndexGroup27Item7 = 7;
    public static final int styleIndexGroup27Item8 = 8;
    public static final int styleIndexGroup27Item9 = 9;
    public static final int styleIndexGroup27Item10 = 10;
    /**
     * Index 0 of styleAttrIdsGroup28, whose single entry is 2130969220.
     */
    public static final int styleIndexGroup28Item0 = 0;
    /**
     * Index 0 of styleAttrIdsGroup29, whose single entry is 2130968676.
     */
    public static final int styleIndexGroup29Item0 = 0;
    /**
     * Positions 0 to 9 of styleAttrIdsGroup30. Its ids run from 2130968843 to 2130968853 but leave
     * out 2130968848, so index 5 reads 2130968849.
     */
    public static final int styleIndexGroup30Item0 = 0;
    public static final int styleIndexGroup30Item1 = 1;
    public static final int styleIndexGroup30Item2 = 2;
    public static final int styleIndexGroup30Item3 = 3;
    public static final int styleIndexGroup30Item4 = 4;
    public static final int styleIndexGroup30Item5 = 5;
    public static final int styleIndexGroup30Item6 = 6;
    public static final int styleIndexGroup30Item7 = 7;
    public static final int styleIndexGroup30Item8 = 8;
    public static final int styleIndexGroup30Item9 = 9;
    /**
     * Positions in the 22-entry styleAttrIdsGroup31; index 0 reads 16842766.
     */
    public static final int styleIndexGroup31Item0 = 0;
    /**
     * The group 31 constants continue at 2 after 0, then run without gaps to 21, which reads
     * 2130969604, the last entry.
     */
    public static final int styleIndexGroup31Item2 = 2;
    public static final int styleIndexGroup31Item3 = 3;
    public static final int styleIndexGroup31Item4 = 4;
    public static final int styleIndexGroup31Item5 = 5;
    public static final int styleIndexGroup31Item6 = 6;
    public static final int styleIndexGroup31Item7 = 7;
    public static final int styleIndexGroup31Item8 = 8;
    public static final int styleIndexGroup31Item9 = 9;
    public static final int styleIndexGroup31Item10 = 10;
    public static final int styleIndexGroup31Item11 = 11;
    public static final int styleIndexGroup31Item12 = 12;
    public static final int styleIndexGroup31Item13 = 13;
    public static final int styleIndexGroup31Item14 = 14;
    public static final int styleIndexGroup31Item15 = 15;
    public static final int styleIndexGroup31Item16 = 16;
    public static final int styleIndexGroup31Item17 = 17;
    public static final int styleIndexGroup31Item18 = 18;
    public static final int styleIndexGroup31Item19 = 19;
    public static final int styleIndexGroup31Item20 = 20;
    public static final int styleIndexGroup31Item21 = 21;
    /**
     * Positions 0 to 7 of styleAttrIdsGroup32. Index 0 reads 16843039, the id at index 4 of group
     * 6 and at index 2 of group 36.
     */
    public static final int styleIndexGroup32Item0 = 0;
    public static final int styleIndexGroup32Item1 = 1;
    public static final int styleIndexGroup32Item2 = 2;
    public static final int styleIndexGroup32Item3 = 3;
    public static final int styleIndexGroup32Item4 = 4;
    public static final int styleIndexGroup32Item5 = 5;
    public static final int styleIndexGroup32Item6 = 6;
    public static final int styleIndexGroup32Item7 = 7;
    /**
     * Index 0 of styleAttrIdsGroup33, whose single entry 2130969622 also sits at index 1 in groups
     * 21 and 22.
     */
    public static final int styleIndexGroup33Item0 = 0;
    /**
     * Positions in the 16-entry styleAttrIdsGroup34; indices 0 to 10 run without gaps, and index
     * 10 reads 16843692.
     */
    public static final int styleIndexGroup34Item0 = 0;
    public static final int styleIndexGroup34Item1 = 1;
    public static final int styleIndexGroup34Item2 = 2;
    public static final int styleIndexGroup34Item3 = 3;
    public static final int styleIndexGroup34Item4 = 4;
    public static final int styleIndexGroup34Item5 = 5;
    public static final int styleIndexGroup34Item6 = 6;
    public static final int styleIndexGroup34Item7 = 7;
    public static final int styleIndexGroup34Item8 = 8;
    public static final int styleIndexGroup34Item9 = 9;
    public static final int styleIndexGroup34Item10 = 10;
    /**
     * Group 34 continues in steps of two: index 12 reads 2130969000 and index 14 reads 2130969512,
     * while the last entry, at index 15, is 2130969546.
     */
    public static final int styleIndexGroup34Item12 = 12;
    public static final int styleIndexGroup34Item14 = 14;
    /**
     * Index 0 of styleAttrIdsGroup35, whose single entry is 2130969544.
     */
    public static final int styleIndexGroup35Item0 = 0;
    /**
     * Positions in styleAttrIdsGroup36, the longest array, with 65 entries at indices 0 to 64;
     * indices 0 to 54 run without gaps, so index 54 reads 2130969357.
     */
    public static final int styleIndexGroup36Item0 = 0;
    public static final int styleIndexGroup36Item1 = 1;
    public static final int styleIndexGroup36Item2 = 2;
    public static final int styleIndexGroup36Item3 = 3;
    public static final int styleIndexGroup36Item4 = 4;
    public static final int styleIndexGroup36Item5 = 5;
    public static final int styleIndexGroup36Item6 = 6;
    public static final int styleIndexGroup36Item7 = 7;
    public static final int styleIndexGroup36Item8 = 8;
    public static final int styleIndexGroup36Item9 = 9;
    public static final int styleIndexGroup36Item10 = 10;
    public static final int styleIndexGroup36Item11 = 11;
    public static final int styleIndexGroup36Item12 = 12;
    public static final int styleIndexGroup36Item13 = 13;
    public static final int styleIndexGroup36Item14 = 14;
    public static final int styleIndexGroup36Item15 = 15;
    public static final int styleIndexGroup36Item16 = 16;
    public static final int styleIndexGroup36Item17 = 17;
    public static final int styleIndexGroup36Item18 = 18;
    public static final int styleIndexGroup36Item19 = 19;
    public static final int styleIndexGroup36Item20 = 20;
    public static final int styleIndexGroup36Item21 = 21;
    public static final int styleIndexGroup36Item22 = 22;
    public static final int styleIndexGroup36Item23 = 23;
    public static final int styleIndexGroup36Item24 = 24;
    public static final int styleIndexGroup36Item25 = 25;
    public static final int styleIndexGroup36Item26 = 26;
    public static final int styleIndexGroup36Item27 = 27;
    public static final int styleIndexGroup36Item28 = 28;
    public static final int styleIndexGroup36Item29 = 29;
    public static final int styleIndexGroup36Item30 = 30;
    public static final int styleIndexGroup36Item31 = 31;
    public static final int styleIndexGroup36Item32 = 32;
    public static final int styleIndexGroup36Item33 = 33;
    public static final int styleIndexGroup36Item34 = 34;
    public static final int styleIndexGroup36Item35 = 35;
    public static final int styleIndexGroup36Item36 = 36;
    public static final int styleIndexGroup36Item37 = 37;
    public static final int styleIndexGroup36Item38 = 38;
    public static final int styleIndexGroup36Item39 = 39;
    public static final int styleIndexGroup36Item40 = 40;
    public static final int styleIndexGroup36Item41 = 41;
    public static final int styleIndexGroup36Item42 = 42;
    public static final int styleIndexGroup36Item43 = 43;
    public static final int styleIndexGroup36Item44 = 44;
    public static final int styleIndexGroup36Item45 = 45;
    public static final int styleIndexGroup36Item46 = 46;
    public static final int styleIndexGroup36Item47 = 47;
    public static final int styleIndexGroup36Item48 = 48;
    public static final int styleIndexGroup36Item49 = 49;
    public static final int styleIndexGroup36Item50 = 50;
    public static final int styleIndexGroup36Item51 = 51;
    public static final int styleIndexGroup36Item52 = 52;
    public static final int styleIndexGroup36Item53 = 53;
    public static final int styleIndexGroup36Item54 = 54;
    /**
     * Group 36 resumes at 57 after 54; index 57 reads 2130969442, and index 64, the last entry,
     * reads 2130969467.
     */
    public static final int styleIndexGroup36Item57 = 57;
    public static final int styleIndexGroup36Item58 = 58;
    public static final int styleIndexGroup36Item59 = 59;
    public static final int styleIndexGroup36Item60 = 60;
    public static final int styleIndexGroup36Item61 = 61;
    public static final int styleIndexGroup36Item62 = 62;
    public static final int styleIndexGroup36Item63 = 63;
    public static final int styleIndexGroup36Item64 = 64;
    /**
     * Positions 0 to 2 of styleAttrIdsGroup37. Index 0 reads 16842804, the same id that opens
     * groups 6, 25 and 38.
     */
    public static final int styleIndexGroup37Item0 = 0;
    public static final int styleIndexGroup37Item1 = 1;
    public static final int styleIndexGroup37Item2 = 2;
    /**
     * Positions 0 to 6, one per entry of styleAttrIdsGroup38; index 6 reads 2130968660, the only
     * id in that array above 16843087.
     */
    public static final int styleIndexGroup38Item0 = 0;
    public static final int styleIndexGroup38Item1 = 1;
    public static final int styleIndexGroup38Item2 = 2;
    public static final int styleIndexGroup38Item3 = 3;
    public static final int styleIndexGroup38Item4 = 4;
    public static final int styleIndexGroup38Item5 = 5;
    public static final int styleIndexGroup38Item6 = 6;
    /**
     * Id array for group 1; styleAttrIdsGroup1[styleIndexGroup1Item1] reads 2130969172.
     */
    public static final int[] styleAttrIdsGroup1 = new int[]{2130969171, 2130969172};
    public static final int[] styleAttrIdsGroup2 = new int[]{2130968652, 2130968662, 2130968664, 2130969037, 2130969228, 2130969294, 2130969625};
    public static final int[] styleAttrIdsGroup3 = new int[]{2130969072};
    /**
     * Eighteen ids for group 4, continuing over the next lines; the array ends with 2130969403 and
     * 2130969406 at indices 16 and 17.
     */
    public static final int[] styleAttrIdsGroup4 = new int[]{16843039, 16843840, 2130968660, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675,
            2130968677, 2130968678, 2130968679, 2130969016, 2130969308, 2130969310, 2130969311, 2130969314,
            2130969403, 2130969406};
    public static final int[] styleAttrIdsGroup5 = new int[]{16843071, 16843072, 2130968716, 2130968717, 2130968718, 2130968720, 2130968721, 2130968722,
            2130968832, 2130968833, 2130968835, 2130968836, 2130968838};
    /**
     * Forty-two ids for group 6. Indices count from 0 across the whole initializer, not within
     * each line, so 2130968740 at the start of the next line group is index 7.
     */
    public static final int[] styleAttrIdsGroup6 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968740, 2130968741,
            2130968744, 2130968745, 2130968747, 2130968748, 2130968749, 2130968751, 2130968752, 2130968753,
            2130968754, 2130968755, 2130968756, 2130968757, 2130968762, 2130968763, 2130968764, 2130968766,
            2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968941,
            2130969028, 2130969040, 2130969045, 2130969382, 2130969403, 2130969406, 2130969413, 2130969542,
            2130969551};
    public static final int[] styleAttrIdsGroup7 = new int[]{2130968739, 2130968758, 2130968759, 2130968760, 2130969400, 2130969420, 2130969422};
    public static final int[] styleAttrIdsGroup8 = new int[]{2130968776, 2130968779};
    public static final int[] styleAttrIdsGroup9 = new int[]{2130968777, 2130969220, 2130969401};
    public static final int[] styleAttrIdsGroup10 = new int[]{2130968669, 2130968670};
    /**
     * Seventeen ids for group 11; using any index at or beyond an array's length throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] styleAttrIdsGroup11 = new int[]{16842766, 2130968660, 2130968661, 2130968684, 2130968927, 2130968941, 2130968971, 2130968972,
            2130969028, 2130969038, 2130969230, 2130969359, 2130969382, 2130969403, 2130969406, 2130969413,
            2130969621};
    public static final int[] styleAttrIdsGroup12 = new int[]{2130968669};
    public static final int[] styleAttrIdsGroup13 = new int[]{2130969086, 2130969178};
    public static final int[] styleAttrIdsGroup14 = new int[]{16843017, 16843264, 2130969012};
    public static final int[] styleAttrIdsGroup15 = new int[]{16843296};
    public static final int[] styleAttrIdsGroup16 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968660, 2130968661, 2130968848,
            2130968927, 2130969039, 2130969041, 2130969042, 2130969043, 2130969046, 2130969047, 2130969382,
            2130969403, 2130969406, 2130969456, 2130969457};
    public static final int[] styleAttrIdsGroup17 = new int[]{2130968738, 2130969400, 2130969422};
    public static final int[] styleAttrIdsGroup18 = new int[]{16843277, 2130968875, 2130968876, 2130968877, 2130968878, 2130969292, 2130969368, 2130969651,
            2130969652, 2130969653};
    public static final int[] styleAttrIdsGroup19 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969070, 2130969079, 2130969080, 2130969087,
            2130969088, 2130969092};
    public static final int[] styleAttrIdsGroup20 = new int[]{16843237, 2130968719, 2130968740, 2130968742, 2130968743, 2130968744, 2130969382, 2130969403,
            2130969406, 2130969450, 2130969456, 2130969457};
    /**
     * Groups 21 and 22 have identical initializers, but each one creates its own array object, so
     * the two fields never refer to one shared array.
     */
    public static final int[] styleAttrIdsGroup21 = new int[]{2130968713, 2130969622};
    public static final int[] styleAttrIdsGroup22 = new int[]{2130968713, 2130969622};
    public static final int[] styleAttrIdsGroup23 = new int[]{2130969403, 2130969406};
    public static final int[] styleAttrIdsGroup24 = new int[]{16843958, 16844159, 2130969177};
    public static final int[] styleAttrIdsGroup25 = new int[]{16842804, 16844159, 2130969177};
    public static final int[] styleAttrIdsGroup26 = new int[]{2130969286, 2130969461, 2130969577};
    public static final int[] styleAttrIdsGroup27 = new int[]{2130968660, 2130968927, 2130969069, 2130969074, 2130969075, 2130969078, 2130969090, 2130969091,
            2130969092, 2130969099, 2130969235};
    public static final int[] styleAttrIdsGroup28 = new int[]{2130969220};
    public static final int[] styleAttrIdsGroup29 = new int[]{2130968676};
    public static final int[] styleAttrIdsGroup30 = new int[]{2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130968849, 2130968850, 2130968851,
            2130968852, 2130968853};
    public static final int[] styleAttrIdsGroup31 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969019, 2130969020, 2130969097, 2130969098,
            2130969559, 2130969560, 2130969561, 2130969562, 2130969563, 2130969567, 2130969568, 2130969569,
            2130969573, 2130969600, 2130969601, 2130969602, 2130969604};
    public static final int[] styleAttrIdsGroup32 = new int[]{16843039, 2130968613, 2130968633, 2130968657, 2130968660, 2130968661, 2130968927, 2130969226};
    public static final int[] styleAttrIdsGroup33 = new int[]{2130969622};
    public static final int[] styleAttrIdsGroup34 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969000, 2130969009, 2130969512, 2130969546};
    public static final int[] styleAttrIdsGroup35 = new int[]{2130969544};
    /**
     * Sixty-five ids for group 36 across several lines; its highest index constant, 64, is the
     * last valid index.
     */
    public static final int[] styleAttrIdsGroup36 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968690, 2130968691, 2130968692, 2130968693,
            2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968854,
            2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968933, 2130968934, 2130968935,
            2130968936, 2130968937, 2130968938, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949,
            2130968950, 2130968951, 2130968955, 2130969023, 2130969024, 2130969025, 2130969026, 2130969031,
            2130969032, 2130969033, 2130969034, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322,
            2130969332, 2130969333, 2130969334, 2130969355, 2130969356, 2130969357, 2130969403, 2130969406,
            2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969465, 2130969466, 2130969467};
    public static final int[] styleAttrIdsGroup37 = new int[]{16842804, 2130968939, 2130968940};
    /**
     * Seven ids for group 38, the last array. Adding a new group leaves every existing position
     * unchanged, while inserting an id into an existing array shifts the positions after it.
     */
    public static final int[] styleAttrIdsGroup38 = new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968660};
}
