/*
 * number2CNMontrayUnit rounds to two decimals, splits the amount into yuan, jiao and fen, and
 * passes the yuan part to integerText. integerText cuts it into up to four four-digit groups named
 * by SECTIONS, and groupText spells each group with DIGITS and PLACES. Both insert 零 for skipped
 * zeros, never at the end.
 */
package com.ixvoro.lvyeyuan.message;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Writes an amount of money in Chinese capital numerals (大写金额).
 */
public class NumberToCN {
	private static final String[] DIGITS = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖" };
	private static final String[] PLACES = { "", "拾", "佰", "仟" };
	private static final String[] SECTIONS = { "", "万", "亿", "万亿" };
	private static final BigInteger TEN_THOUSAND = BigInteger.valueOf(10000);

	/**
	 * Rounds the amount half-up to fen, e.g. 1005.5 gives "壹仟零伍元伍角整", 0 gives "零元整".
	 *
	 * @throws IllegalArgumentException if the amount is 10^16 or more in absolute value
	 */
	public static String number2CNMontrayUnit(BigDecimal numberOfMoney) {
		BigDecimal money = numberOfMoney.setScale(2, RoundingMode.HALF_UP);
		boolean negative = money.signum() < 0;
		// With scale 2, moving the point two places leaves an integer, so toBigIntegerExact cannot
		// throw; 12.34 gives 1234 fen.
		BigInteger fenTotal = money.abs().movePointRight(2).toBigIntegerExact();
		BigInteger[] yuanAndFen = fenTotal.divideAndRemainder(BigInteger.valueOf(100));
		BigInteger yuan = yuanAndFen[0];
		int jiao = yuanAndFen[1].intValue() / 10;
		int fen = yuanAndFen[1].intValue() % 10;

		// Checked before the sign, so -0.004, which rounds to 0.00, gives 零元整 with no 负.
		if (fenTotal.signum() == 0) {
			return "零元整";
		}
		StringBuilder sb = new StringBuilder();
		if (negative) {
			sb.append("负");
		}
		String yuanText = integerText(yuan);
		if (yuanText.length() > 0) {
			sb.append(yuanText).append("元");
		}
		// A missing jiao between yuan and fen is marked with 零: 1.05 gives 壹元零伍分, while 0.05 gives
		// only 伍分.
		if (jiao > 0) {
			sb.append(DIGITS[jiao]).append("角");
		} else if (fen > 0 && yuanText.length() > 0) {
			sb.append("零");
		}
		if (fen > 0) {
			sb.append(DIGITS[fen]).append("分");
		} else {
			sb.append("整");
		}
		return sb.toString();
	}

	private static String integerText(BigInteger value) {
		if (value.signum() == 0) {
			return "";
		}
		int[] groups = new int[SECTIONS.length];
		BigInteger rest = value;
		// Lowest group first: groups[0] holds the units and groups[3] the 万亿 part.
		for (int i = 0; i < groups.length; i++) {
			BigInteger[] qr = rest.divideAndRemainder(TEN_THOUSAND);
			groups[i] = qr[1].intValue();
			rest = qr[0];
		}
		if (rest.signum() != 0) {
			throw new IllegalArgumentException("amount too large: " + value);
		}
		StringBuilder sb = new StringBuilder();
		boolean zeroPending = false;
		for (int i = groups.length - 1; i >= 0; i--) {
			int group = groups[i];
			if (group == 0) {
				zeroPending = sb.length() > 0;
				continue;
			}
			// A 零 comes before a group that follows an all-zero group or is under 1000: 100010000
			// gives 壹亿零壹万, and the trailing zero group only sets the flag.
			if (sb.length() > 0 && (zeroPending || group < 1000)) {
				sb.append("零");
			}
			sb.append(groupText(group)).append(SECTIONS[i]);
			zeroPending = false;
		}
		return sb.toString();
	}

	/** Text of 1..9999 without leading zero, e.g. 1005 gives "壹仟零伍". */
	private static String groupText(int group) {
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		// Leading zeros are skipped and a run of zeros yields a single 零, only before a later
		// nonzero digit: 1050 gives 壹仟零伍拾.
		for (int place = 3; place >= 0; place--) {
			int digit = group / pow10(place) % 10;
			if (digit == 0) {
				zero = sb.length() > 0;
			} else {
				if (zero) {
					sb.append("零");
					zero = false;
				}
				sb.append(DIGITS[digit]).append(PLACES[place]);
			}
		}
		return sb.toString();
	}

	private static int pow10(int n) {
		int r = 1;
		for (int i = 0; i < n; i++) {
			r *= 10;
		}
		return r;
	}
}
