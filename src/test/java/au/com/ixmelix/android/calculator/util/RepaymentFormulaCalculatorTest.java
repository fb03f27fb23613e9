/*
 * Checks the static loan formulas of RepaymentFormulaCalculator against fixed figures, mostly as
 * round trips: a repayment is fed back to recover the loan, and totals are built from that
 * repayment. Tolerances are half a cent for repayments, one unit for recovered loans and zero
 * where the value comes out exact.
 */
package au.com.ixmelix.android.calculator.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static au.com.ixmelix.android.calculator.util.RepaymentFormulaCalculator.*;

@RunWith(RobolectricTestRunner.class)
public class RepaymentFormulaCalculatorTest {

    /** Monthly-compounded annuity values (100 000 at 6 % over 30 years; 20 000 at 12 % over 5 years); at 0 % the loan is spread evenly. */
    @Test
    public void computesKnownAnnuityValues() {
        BigDecimal six = new BigDecimal(6);
        BigDecimal loan = new BigDecimal(100000);
        assertEquals(599.55, calculateMonthlyRepayment(six, loan, 30).doubleValue(), 0.005);
        // 29 years plus 12 months is the same 360 months as 30 years, so the repayment is
        // unchanged.
        assertEquals(599.55, calculateMonthlyRepayment(six, loan, 29, 12).doubleValue(), 0.005);
        assertEquals(444.89, calculateMonthlyRepayment(new BigDecimal(12), new BigDecimal(20000), 5).doubleValue(), 0.005);
        // The inverse call; the delta of 1 allows for 599.55 being a rounded repayment.
        assertEquals(100000, calculateLoanAmount(six, 30, new BigDecimal("599.55")).doubleValue(), 1);
        assertEquals(100000, calculateLoanAmount(six, 29, 12, new BigDecimal("599.55")).doubleValue(), 1);
        assertEquals(11, (int) calculatePeriodOfLoan(six, new BigDecimal(1000), loan));
        // 500 a month equals the monthly interest checked next, and gives a period of 0.
        assertEquals(0, (int) calculatePeriodOfLoan(six, new BigDecimal(500), loan));
        // 100 000 × 6 % / 12 = 500.
        assertEquals(500, calculateMonthlyInterestRepayment(six, loan).doubleValue(), 0);
        BigDecimal paid = calculateTotalPaidAmount(new BigDecimal("599.55"), 30);
        // 599.55 × 360 months = 215 838.
        assertEquals(215838, paid.doubleValue(), 0);
        // 215 838 paid − 100 000 borrowed = 115 838 interest.
        assertEquals(115838, calculateTotalInterestAmount(paid, loan).doubleValue(), 0);
        // 100 000 / 360 = 277.78.
        assertEquals(277.78, calculateMonthlyRepayment(BigDecimal.ZERO, loan, 30).doubleValue(), 0.005);
        // 100 × 360 = 36 000.
        assertEquals(36000, calculateLoanAmount(BigDecimal.ZERO, 30, new BigDecimal(100)).doubleValue(), 0);
    }
}
