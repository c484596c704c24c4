import java.util.Random;

public final class RandomUtil {

	private static Random random = new Random();
	static {
		int[] sine = new int[19];
		int[] cosine = new int[91];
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
		cosine[0] = 0;
		cosine[1] = 17;
		cosine[2] = 35;
		cosine[3] = 53;
		cosine[4] = 71;
		cosine[5] = 89;
		cosine[6] = 107;
		cosine[7] = 124;
		cosine[8] = 142;
		cosine[9] = 160;
		cosine[10] = 177;
		cosine[11] = 195;
		cosine[12] = 212;
		cosine[13] = 230;
		cosine[14] = 247;
		cosine[15] = 265;
		cosine[16] = 282;
		cosine[17] = 299;
		cosine[18] = 316;
		cosine[19] = 333;
		cosine[20] = 350;
		cosine[21] = 366;
		cosine[22] = 383;
		cosine[23] = 400;
		cosine[24] = 416;
		cosine[25] = 432;
		cosine[26] = 448;
		cosine[27] = 464;
		cosine[28] = 480;
		cosine[29] = 496;
		cosine[30] = 511;
		cosine[31] = 527;
		cosine[32] = 542;
		cosine[33] = 557;
		cosine[34] = 572;
		cosine[35] = 587;
		cosine[36] = 601;
		cosine[37] = 616;
		cosine[38] = 630;
		cosine[39] = 644;
		cosine[40] = 658;
		cosine[41] = 671;
		cosine[42] = 685;
		cosine[43] = 698;
		cosine[44] = 711;
		cosine[45] = 724;
		cosine[46] = 736;
		cosine[47] = 748;
		cosine[48] = 760;
		cosine[49] = 772;
		cosine[50] = 784;
		cosine[51] = 795;
		cosine[52] = 806;
		cosine[53] = 817;
		cosine[54] = 828;
		cosine[55] = 838;
		cosine[56] = 848;
		cosine[57] = 858;
		cosine[58] = 868;
		cosine[59] = 877;
		cosine[60] = 886;
		cosine[61] = 895;
		cosine[62] = 904;
		cosine[63] = 912;
		cosine[64] = 920;
		cosine[65] = 928;
		cosine[66] = 935;
		cosine[67] = 942;
		cosine[68] = 949;
		cosine[69] = 955;
		cosine[70] = 962;
		cosine[71] = 968;
		cosine[72] = 973;
		cosine[73] = 979;
		cosine[74] = 984;
		cosine[75] = 989;
		cosine[76] = 993;
		cosine[77] = 997;
		cosine[78] = 1001;
		cosine[79] = 1005;
		cosine[80] = 1008;
		cosine[81] = 1011;
		cosine[82] = 1014;
		cosine[83] = 1016;
		cosine[84] = 1018;
		cosine[85] = 1020;
		cosine[86] = 1021;
		cosine[87] = 1022;
		cosine[88] = 1023;
		cosine[89] = 1023;
		cosine[90] = 1024;
	}

	/**
	 * -1 becomes 255, and 127 stays 127.
	 */
	public static short toUnsigned(byte value) {
		return (short) (value & 255);
	}

	/**
	 * Sorts ids in place by ascending sprite y and returns the same array. Invisible entries never
	 * move; visible ones end up ordered across the slots they occupy. Swaps can reorder entries
	 * with equal y.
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
	 * Same exchange sort, with visibility ignored.
	 */
	public static int[] sortByOrder(int[] ids) {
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
	 * Only the first count entries are sorted; a count of 0 or 1 leaves the array unchanged.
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
	 * A high byte of -1 (255) and a low byte of 2 give 65282.
	 */
	public static int combineBytes(byte high, byte low) {
		return toUnsigned(high) << 8 | toUnsigned(low);
	}

	/**
	 * max is tested first, so with min above max, values above max give max and all others give
	 * min.
	 */
	public static int clamp(int value, int min, int max) {
		if (value > max) {
			return max;
		} else {
			return value < min ? min : value;
		}
	}

	/**
	 * Both ends are inclusive, and reversed bounds are swapped first: (3, 1) gives 1, 2 or 3.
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
				rand = -(rand + 1);
			}

			int result;
			return (result = rand % (max - min + 1)) + min;
		}
	}
}
