/*
 * Checks an 18-character mainland identity number by its checksum. The first 17 digits are
 * weighted by POWER and summed, and the remainder modulo 11 picks the expected last character.
 */
package com.fenmenix.phoneclassroom.authentication;

/**
 * 身份证号码校验
 */
public class IdcardUtils {
    /**
     * 前17位的加权因子
     */
    private static final int[] POWER = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * 加权和除以11的余数对应的校验码
     */
    private static final char[] CHECK_CODE = {'1', '0', 'x', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 18位身份证：前17位为数字，第18位为按加权因子算出的校验码（数字或x/X）
     */
    public static boolean validateIdCard18(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return false;
        }
        String code17 = idCard.substring(0, 17);
        if (!code17.matches("\\d{17}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (code17.charAt(i) - '0') * POWER[i];
        }
        // The remainder indexes CHECK_CODE; for example, a sum of 100 leaves 1, so the number must
        // end in 0. Lowercasing lets a final X match the x entry.
        return Character.toLowerCase(idCard.charAt(17)) == CHECK_CODE[sum % 11];
    }
}
