/*
 * Rejects anything but 11 digits or a run of one repeated digit, then recomputes both check digits
 * with falling weights.
 */
package br.com.valvoza.mobistar.utils;

// Checks a Brazilian CPF (11 digits) by its two check digits.
public class CpfValidator {

    public static boolean isValidCpf(String cpf) {
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}"))
            return false;
        for (int n = 9; n <= 10; n++) {
            int sum = 0;
            for (int i = 0; i < n; i++)
                sum += (cpf.charAt(i) - '0') * (n + 1 - i);
            // For 12345678909 and n=9, weights 10..2 sum to 210; 2100 % 11 = 10, % 10 = 0,
            // matching the tenth digit.
            if (sum * 10 % 11 % 10 != cpf.charAt(n) - '0')
                return false;
        }
        return true;
    }
}
