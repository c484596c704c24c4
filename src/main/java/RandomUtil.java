/*
 * Holds static helpers: unsigned byte conversion, two-byte combination, clamping, a bounded random
 * integer drawn from one shared Random, and three in-place exchange sorts. Two of the sorts order
 * ids by the y of their ResourceHub.objects entries. Every sort reorders the given array and
 * returns that same array.
 */
import java.util.Random;

public final class RandomUtil {

	/**
	 * One generator serves every nextInt call; it is created with Random's default seed.
	 */
	private static Random random = new Random();
	static {
		int[] sine = new int[19];
		int[] sineByDegree = new int[91];
		sine[0] = 0;
		sine[1] = 871;
		sine[2] = 1736;
		sine[3] = 2588;
		sine[4] = 3420;
		sine[5] = 4226;
		sine[6] = 5000;
		sine[7] = 5736;
		sine[8] = 6428;
		sine[9] = 7071;
		sine[10] = 7660;
		sine[11] = 8192;
		sine[12] = 8660;
		sine[13] = 9063;
		sine[14] = 9397;
		sine[15] = 9659;
		sine[16] = 9848;
		sine[17] = 9962;
		sine[18] = 10000;
		sineByDegree[0] = 0;
		sineByDegree[1] = 17;
		sineByDegree[2] = 35;
		sineByDegree[3] = 53;
		sineByDegree[4] = 71;
		sineByDegree[5] = 89;
		sineByDegree[6] = 107;
		sineByDegree[7] = 124;
		sineByDegree[8] = 142;
		sineByDegree[9] = 160;
		sineByDegree[10] = 177;
		sineByDegree[11] = 195;
		sineByDegree[12] = 212;
		sineByDegree[13] = 230;
		sineByDegree[14] = 247;
		sineByDegree[15] = 265;
		sineByDegree[16] = 282;
		sineByDegree[17] = 299;
		sineByDegree[18] = 316;
		sineByDegree[19] = 333;
		sineByDegree[20] = 350;
		sineByDegree[21] = 366;
		sineByDegree[22] = 383;
		sineByDegree[23] = 400;
		sineByDegree[24] = 416;
		sineByDegree[25] = 432;
		sineByDegree[26] = 448;
		sineByDegree[27] = 464;
		sineByDegree[28] = 480;
		sineByDegree[29] = 496;
		sineByDegree[30] = 511;
		sineByDegree[31] = 527;
		sineByDegree[32] = 542;
		sineByDegree[33] = 557;
		sineByDegree[34] = 572;
		sineByDegree[35] = 587;
		sineByDegree[36] = 601;
		sineByDegree[37] = 616;
		sineByDegree[38] = 630;
		sineByDegree[39] = 644;
		sineByDegree[40] = 658;
		sineByDegree[41] = 671;
		sineByDegree[42] = 685;
		sineByDegree[43] = 698;
		sineByDegree[44] = 711;
		sineByDegree[45] = 724;
		sineByDegree[46] = 736;
		sineByDegree[47] = 748;
		sineByDegree[48] = 760;
		sineByDegree[49] = 772;
		sineByDegree[50] = 784;
		sineByDegree[51] = 795;
		sineByDegree[52] = 806;
		sineByDegree[53] = 817;
		sineByDegree[54] = 828;
		sineByDegree[55] = 838;
		sineByDegree[56] = 848;
		sineByDegree[57] = 858;
		sineByDegree[58] = 868;
		sineByDegree[59] = 877;
		sineByDegree[60] = 886;
		sineByDegree[61] = 895;
		sineByDegree[62] = 904;
		sineByDegree[63] = 912;
		sineByDegree[64] = 920;
		sineByDegree[65] = 928;
		sineByDegree[66] = 935;
		sineByDegree[67] = 942;
		sineByDegree[68] = 949;
		sineByDegree[69] = 955;
		sineByDegree[70] = 962;
		sineByDegree[71] = 968;
		sineByDegree[72] = 973;
		sineByDegree[73] = 979;
		sineByDegree[74] = 984;
		sineByDegree[75] = 989;
		sineByDegree[76] = 993;
		sineByDegree[77] = 997;
		sineByDegree[78] = 1001;
		sineByDegree[79] = 1005;
		sineByDegree[80] = 1008;
		sineByDegree[81] = 1011;
		sineByDegree[82] = 1014;
		sineByDegree[83] = 1016;
		sineByDegree[84] = 1018;
		sineByDegree[85] = 1020;
		sineByDegree[86] = 1021;
		sineByDegree[87] = 1022;
		sineByDegree[88] = 1023;
		sineByDegree[89] = 1023;
		sineByDegree[90] = 1024;
	}

	/**
	 * Masks the sign bits away, so byte -1 becomes 255 and 127 stays 127.
	 */
	public static short toUnsigned(byte value) {
		return (short) (value & 255);
	}

	/**
	 * Runs an exchange sort by ascending y that compares only pairs in which both objects are
	 * visible. Invisible ids keep their positions, and the visible ids are ordered among the
	 * remaining positions.
	 */
	public static int[] sortVisible(int[] ids) {
		int length = ids.length;
		int temp = 0;
		int i = 0;

		int j;
		for (i = 0; i < length - 1; ++i) {
			if (ResourceHub.objects[ids[i]].visible) {
				for (j = i + 1; j < length; ++j) {
					if (ResourceHub.objects[ids[j]].visible) {
						if (ResourceHub.objects[ids[j]].y < ResourceHub.objects[ids[i]].y) {
							temp = ids[j];
							ids[j] = ids[i];
							ids[i] = temp;
						}
					}
				}
			}
		}

		return ids;
	}

	/**
	 * Uses the same O(n^2) exchange as sortVisible but with no visibility test. A swap happens
	 * only on strictly smaller y.
	 */
	public static int[] sortByY(int[] ids) {
		int length = ids.length;
		int temp = 0;

		for (int i = 0; i < length - 1; ++i) {
			for (int j = i + 1; j < length; ++j) {
				if (ResourceHub.objects[ids[j]].y < ResourceHub.objects[ids[i]].y) {
					temp = ids[j];
					ids[j] = ids[i];
					ids[i] = temp;
				}
			}
		}

		return ids;
	}

	/**
	 * Sorts only the first count entries in ascending order; entries from index count onward are
	 * left alone.
	 */
	public static int[] sortAscending(int[] values, int count) {
		int temp = 0;

		for (int i = 0; i < count - 1; ++i) {
			for (int j = i + 1; j < count; ++j) {
				if (values[j] < values[i]) {
					temp = values[j];
					values[j] = values[i];
					values[i] = temp;
				}
			}
		}

		return values;
	}

	/**
	 * Treats high as the upper byte, so high 1 and low -1 give 1 << 8 | 255 = 511.
	 */
	public static int combineBytes(byte high, byte low) {
		return toUnsigned(high) << 8 | toUnsigned(low);
	}

	/**
	 * max is tested first, so with inverted bounds a value above max returns max: clamp(5, 10, 0)
	 * returns 0.
	 */
	public static int clamp(int value, int min, int max) {
		if (value > max) {
			return max;
		} else {
			return value < min ? min : value;
		}
	}

	/**
	 * Returns a value in [min, max], both ends included, and swaps the bounds if they are
	 * reversed; equal bounds return min without touching the generator.
	 */
	public static int nextInt(int min, int max) {
		int swap;
		if ((swap = max) == min) {
			return min;
		} else {
			if (max < min) {
				max = min;
				min = swap;
			}

			int rand;
			if ((rand = random.nextInt()) < 0) {
				// Uses -(rand + 1) rather than -rand so that Integer.MIN_VALUE maps to
				// Integer.MAX_VALUE instead of overflowing; rand -1 becomes 0.
				rand = -(rand + 1);
			}

			return rand % (max - min + 1) + min;
		}
	}
}
