package com.eltator.stub.server;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;

/**
 * Part of the stand-in for the SDK's API server (see {@link SdkStubServer}): the check of a
 * mainland resident id-card number (18 chars, 17 digits + a digit or X, a real birth date, and
 * the ISO 7064 MOD 11-2 check character).
 */
final class IdCard {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private IdCard() {
    }

    /** null when the number is valid, else a message saying what is wrong. */
    static String problem(String id) {
        if (id == null || id.trim().isEmpty()) {
            return "请输入身份证号码";
        }
        String s = id.trim().toUpperCase();
        if (s.length() != 18) {
            return "身份证号码应为18位";
        }
        if (!s.matches("\\d{17}[\\dX]")) {
            return "身份证号码只能由数字和X组成";
        }
        if (birthDate(s) == null) {
            return "身份证号码中的出生日期无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK[sum % 11] != s.charAt(17)) {
            return "身份证号码校验位错误";
        }
        return null;
    }

    static LocalDate birthDate(String id) {
        try {
            LocalDate d = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            if (d.isAfter(LocalDate.now()) || d.getYear() < 1900) {
                return null;
            }
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    /** Age in whole years from the birth date in a valid number, 0 when none. */
    static int age(String id) {
        if (id == null || id.length() != 18) {
            return 0;
        }
        LocalDate d = birthDate(id.trim().toUpperCase());
        return d == null ? 0 : Period.between(d, LocalDate.now()).getYears();
    }
}
