/*
 * Holds the table of expression images as a static array of drawable resource ids. Each entry's
 * index is set by its position in the array, not by the number in its resource name.
 */
package com.evrotia.bookv4.been;

import com.evrotia.bookv4.R;

/**
 * <p>
 * 表情类
 * </p>
 * 
 *
 */
public class Expression {
	/**
	 * The 63 entries are not in name order: for example expression_168 to 170 come before 112, so
	 * an index cannot be computed from a resource number. expression_171 appears three times, at
	 * indices 20, 41 and 62, closing each run of 21 entries. The array therefore splits into three
	 * groups of 21 that end with the same drawable, and inserting or removing an entry shifts that
	 * pattern.
	 */
	public static int[] drawables = new int[] { R.drawable.expression_111,
			R.drawable.expression_122, R.drawable.expression_133, R.drawable.expression_144,
			R.drawable.expression_155, R.drawable.expression_166, R.drawable.expression_168,
			R.drawable.expression_169, R.drawable.expression_170, R.drawable.expression_112,
			R.drawable.expression_113, R.drawable.expression_114, R.drawable.expression_115,
			R.drawable.expression_116, R.drawable.expression_117, R.drawable.expression_118,
			R.drawable.expression_119, R.drawable.expression_120, R.drawable.expression_121,
			R.drawable.expression_123, R.drawable.expression_171, R.drawable.expression_124,
			R.drawable.expression_125, R.drawable.expression_126, R.drawable.expression_127,
			R.drawable.expression_128, R.drawable.expression_129, R.drawable.expression_130,
			R.drawable.expression_131, R.drawable.expression_132, R.drawable.expression_134,
			R.drawable.expression_135, R.drawable.expression_136, R.drawable.expression_137,
			R.drawable.expression_138, R.drawable.expression_139, R.drawable.expression_140,
			R.drawable.expression_141, R.drawable.expression_142, R.drawable.expression_143,
			R.drawable.expression_145, R.drawable.expression_171, R.drawable.expression_146,
			R.drawable.expression_147, R.drawable.expression_148, R.drawable.expression_149,
			R.drawable.expression_150, R.drawable.expression_151, R.drawable.expression_152,
			R.drawable.expression_153, R.drawable.expression_154, R.drawable.expression_156,
			R.drawable.expression_157, R.drawable.expression_158, R.drawable.expression_159,
			R.drawable.expression_160, R.drawable.expression_161, R.drawable.expression_162,
			R.drawable.expression_163, R.drawable.expression_164, R.drawable.expression_165,
			R.drawable.expression_167, R.drawable.expression_171 };

}
