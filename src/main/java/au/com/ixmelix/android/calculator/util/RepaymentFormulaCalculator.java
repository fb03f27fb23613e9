package au.com.ixmelix.android.calculator.util;

import android.util.Log;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Stateless annuity formulas for loans with monthly compounding, where all rates are annual
 * percentages. BigDecimal arithmetic uses MC, but every power and logarithm goes through double.
 */
public final class RepaymentFormulaCalculator {
    private static final String TAG = RepaymentFormulaCalculator.class.getSimpleName();
    public static final MathContext MC = MathContext.DECIMAL128;
    private static final BigDecimal ONE_HUNDRED = new BigDecimal(100);
    private static final BigDecimal TWELVE = new BigDecimal(12);

    private RepaymentFormulaCalculator() {}

    /**
     * Calculates the loan amount supplied by the lender for a given loan period.
     *
     * <p>
     * f1(n) = ((1-(1+ir(r)) n) * R) / ir(r)
     * <p>
     * @param interestRate interest rate
     * @param periodOfLoanYears period of loan, in years
     * @param periodOfLoanMonths period of loan, in months
     * @param monthlyRepayment monthly repayment amount
     */
    public static final BigDecimal calculateLoanAmount(BigDecimal interestRate,
                                                       Integer periodOfLoanYears,
                                                       Integer periodOfLoanMonths,
                                                       BigDecimal monthlyRepayment) {
        // getN is negative, so this is (1+i)^-n. Example: 6% over 1 year gives 1.005^-12, about
        // 0.9419.
        BigDecimal f1 = new BigDecimal(Math.pow(BigDecimal.ONE.add(getMonthlyIR(interestRate), MC).doubleValue(),
                                                getN(periodOfLoanYears, periodOfLoanMonths).doubleValue()));
        BigDecimal f2 = monthlyRepayment.multiply(BigDecimal.ONE.subtract(f1, MC), MC);
        BigDecimal divisor = getMonthlyIR(interestRate);
        // With a zero rate the formula would divide by zero; the loan is then repayment times
        // months.
        return divisor.signum() == 0 ? monthlyRepayment.multiply(getN(periodOfLoanYears, periodOfLoanMonths).negate(), MC)
                                     : f2.divide(divisor, MC);
    }

    /**
     * Calculates the loan amount supplied by the lender for a given loan period.
     *
     * <p>
     * f1(n) = ((1-(1+ir(r)) n) * R) / ir(r)
     * <p>
     * @param interestRate interest rate
     * @param periodOfLoan period of a loan in years
     * @param monthlyRepayment monthly repayment amount
     */
    public static final BigDecimal calculateLoanAmount(BigDecimal interestRate,
                                                       Integer periodOfLoan,
                                                       BigDecimal monthlyRepayment) {
        // Same as the years-and-months overload, except that n counts only whole years times 12.
        BigDecimal f1 = new BigDecimal(Math.pow(BigDecimal.ONE.add(getMonthlyIR(interestRate), MC).doubleValue(),
                                                getN(periodOfLoan).doubleValue()));
        BigDecimal f2 = monthlyRepayment.multiply(BigDecimal.ONE.subtract(f1, MC), MC);
        BigDecimal divisor = getMonthlyIR(interestRate);
        return divisor.signum() == 0 ? monthlyRepayment.multiply(getN(periodOfLoan).negate(), MC) : f2.divide(divisor, MC);
    }

    /**
     * Calculates a period (in years) to payoff a loan upon interest rate, a monthly repayment for that loan
     * and a desired borrowed amount.
     *
     * Uses the following formula:
     *
     * <p>
     * <pre>
     *      |                                             R
     *      | f(P) = --------------------        [if R = B(r), P =  0]
     *      |        R - (B(r) * PV(c))
     *      |
     *          |             |          ln(f(P))
     * P =      |   ----      |  /   --------------        [if R != B(r)]
     *          |   12 * ln   |      ln(1 + ir(r))
     *          |
     *          |                    0                [in any other case]
     * </pre>
     * </p>
     *
     * @param interestRate interest rate
     * @param monthlyRepayment monthly repayment amount
     * @param loanAmount amount of the loan
     * @return period of a loan in years
     */
    public static final Integer calculatePeriodOfLoan(BigDecimal interestRate,
                                                      BigDecimal monthlyRepayment,
                                                      BigDecimal loanAmount) {
        // The repayment minus the first month's interest. At zero, the repayment only covers
        // interest and the loan never ends, so 0 is returned.
        BigDecimal f1Divisor = monthlyRepayment.subtract(loanAmount.multiply(getMonthlyIR(interestRate), MC), MC);
        if (f1Divisor.signum() == 0) {
            return 0;
        }

        BigDecimal f1 = monthlyRepayment.divide(f1Divisor, MC);
        // A negative f1 is not caught here. Math.log then gives NaN, and new BigDecimal throws
        // NumberFormatException, which is caught below.
        if (f1.signum() == 0) {
            return 0;
        }

        BigDecimal f2 = BigDecimal.ONE.add(getMonthlyIR(interestRate), MC);

        // Taking the log through double limits precision to about 16 digits, whatever MC allows.
        double f3 = Math.log(f1.doubleValue());
        double f4 = Math.log(f2.doubleValue());

        // This is zero only when the rate is zero, since log(1) is 0; the loan divided by the
        // repayment then gives the months.
        BigDecimal divisor = new BigDecimal(f4);
        if (divisor.signum() == 0) {
            return loanAmount.divide(monthlyRepayment, MC).divide(TWELVE, MC).intValue();
        }
        BigDecimal years;
        try {
            // ln(f1) / ln(1+i) gives months, and dividing by 12 gives years. Example: 100000 at 6%
            // with 1000 a month gives about 138.9 months, or about 11.6 years.
            years = new BigDecimal(f3).divide(divisor, MC).divide(TWELVE, MC);
        } catch (NumberFormatException e) {
            Log.i(TAG, "Number format exception calculating period of loan");
            return 0;
        }
        // intValue truncates, so rounding to two decimals first has no effect on the whole-year
        // result. 11.57 becomes 11.
        return years.setScale(2, BigDecimal.ROUND_HALF_EVEN).intValue();
    }

    /**
     * Calculates a monthly repayment for a given loan.
     *
     * <p>
     * <pre>
     * f(r) = (B(r) * ir(r)) / (1 - (1 + ir(r)) n)
     *
     * Where:
     *      B(r) - amount of loan
     *      ir(r) - monthly interest rate
     *      1 - constant
     *      n = 12 * c (c = PV of the loan, loan expires)
     * </pre>
     * </p>
     *
     * @param interestRate interest rate
     * @param loanAmount amount of the loan
     * @param periodOfLoanYears period of a loan payoff
     * @return monthly repayment amount
     */
    public static final BigDecimal calculateMonthlyRepayment(BigDecimal interestRate,
                                                             BigDecimal loanAmount,
                                                             Integer periodOfLoanYears) {
        // The first month's interest, B times i, is the numerator of the annuity formula.
        BigDecimal monthlyInterestToPay = loanAmount.multiply(getMonthlyIR(interestRate), MC);

        // With getN negative this is (1+i)^-n. The result is returned through double and so is
        // limited to double precision.
        BigDecimal f2 = new BigDecimal(Math.pow(BigDecimal.ONE.add(getMonthlyIR(interestRate), MC).doubleValue(),
                                                getN(periodOfLoanYears).doubleValue()));
        BigDecimal divisor = BigDecimal.ONE.subtract(f2, MC);
        // A zero rate or period makes the divisor zero; with a zero rate the loan is spread evenly
        // over the months, and with no months 0 is returned.
        BigDecimal months = getN(periodOfLoanYears).negate();
        return (divisor.signum() == 0) ? (months.signum() == 0 ? BigDecimal.ZERO : loanAmount.divide(months, MC))
                                       : monthlyInterestToPay.divide(divisor, MC);
    }

    /**
     * Calculates a monthly repayment for a given loan.
     *
     * <p>
     * <pre>
     * f(r) = (B(r) * ir(r)) / (1 - (1 + ir(r)) n)
     *
     * Where:
     *      B(r) - amount of loan
     *      ir(r) - monthly interest rate
     *      1 - constant
     *      n = 12 * c' + m (c' = PV of the loan, loan expires, m - number of months)
     * </pre>
     * </p>
     *
     * @param interestRate interest rate
     * @param loanAmount amount of the loan
     * @param periodOfLoanYears period of a loan payoff in years
     * @param periodOfLoanMonths period of a loan payoff in months
     * @return monthly repayment amount
     */
    public static final BigDecimal calculateMonthlyRepayment(BigDecimal interestRate,
                                                             BigDecimal loanAmount,
                                                             Integer periodOfLoanYears,
                                                             Integer periodOfLoanMonths) {
        // Same as the years-only overload, but the month count is 12 times the years plus the
        // months.
        BigDecimal monthlyInterestToPay = loanAmount.multiply(getMonthlyIR(interestRate), MC);

        BigDecimal f2 = new BigDecimal(Math.pow(BigDecimal.ONE.add(getMonthlyIR(interestRate), MC).doubleValue(),
                                                getN(periodOfLoanYears, periodOfLoanMonths).doubleValue()));
        BigDecimal divisor = BigDecimal.ONE.subtract(f2, MC);
        BigDecimal months = getN(periodOfLoanYears, periodOfLoanMonths).negate();
        return (divisor.signum() == 0) ? (months.signum() == 0 ? BigDecimal.ZERO : loanAmount.divide(months, MC))
                                       : monthlyInterestToPay.divide(divisor, MC);
    }

    /**
     * Calculates an amount paid per month in interest payments for a given loan amount.
     *
     * @param interestRate interest rate
     * @param loanAmount amount of loan
     * @return interest amount to be paid per month
     */
    public static final BigDecimal calculateMonthlyInterestRepayment(BigDecimal interestRate,
                                                                     BigDecimal loanAmount) {
        return loanAmount.multiply(getMonthlyIR(interestRate), MC);
    }

    /**
     * Calculates total amount to be paid for a given loan for the designated number of years.
     *
     * @param monthlyRepayment amount to be repaid monthly
     * @param periodOfLoan period of loan, in years
     * @return total amount to be repaid
     */
    public static final BigDecimal calculateTotalPaidAmount(BigDecimal monthlyRepayment,
                                                            Integer periodOfLoan) {
        // Counts whole years only, so any extra months given to other overloads are not included
        // here.
        return monthlyRepayment.multiply(new BigDecimal(periodOfLoan), MC).multiply(TWELVE, MC);
    }

    /**
     * Calculates total amount paid out in interest payments for the duration of the loan.
     * Loan amount is deducted from the calculated amount.
     *
     * @param totalPaidAmount total amount to be paid in interest payments
     * @param loanAmount original loan amount
     * @return amount paid in interest payments over the lifetime of a loan
     */
    public static final BigDecimal calculateTotalInterestAmount(BigDecimal totalPaidAmount,
                                                                BigDecimal loanAmount) {
        // Negative when totalPaidAmount is less than loanAmount.
        return totalPaidAmount.subtract(loanAmount, MC);
    }

    /**
     * f(n) = -(12 * n)
     * @param periodOfLoanYears number of years
     * @return total amount of loan periods, negated
     */
    public static BigDecimal getN(Integer periodOfLoanYears) {
        // Returned negated so callers can pass it straight into Math.pow as the exponent. Example:
        // 5 years gives -60.
        return new BigDecimal(periodOfLoanYears).multiply(TWELVE, MC)
                                                .multiply(new BigDecimal(-1),MC);
    }

    /**
     * f(n) = -(12 * c + m)
     * @param periodOfLoanYears number of years (c)
     * @param periodOfLoanMonths number of months (m)
     * @return total amount of loan periods, negated
     */
    public static BigDecimal getN(Integer periodOfLoanYears, Integer periodOfLoanMonths) {
        // A null Integer for either argument throws NullPointerException when unboxed.
        BigDecimal amountOfMonths = new BigDecimal(periodOfLoanYears).multiply(TWELVE, MC);
        BigDecimal totalAmountOfMonths = amountOfMonths.add(new BigDecimal(periodOfLoanMonths), MC);
        return totalAmountOfMonths.multiply(new BigDecimal(-1), MC);
    }

    /**
     * ir(r) = r / 12
     *
     * The monthly interest rate is the interest rate R divided by 12, as a decimal, for example, if
     * the interest rate is 8.5%, then R = 8.5/100 = 0.085, then we get P = 0.085 / 12, so ir(r) = 0.00708,
     * or about 0.708 percent.
     *
     * @param interestRate interest rate, in percents
     * @return interest rate as a decimal, divided by 12
     */
    private static BigDecimal getMonthlyIR(BigDecimal interestRate) {
        // Example: 8.5 gives 8.5 / 100 / 12, about 0.0070833.
        return interestRate.divide(ONE_HUNDRED, MC).divide(TWELVE, MC);
    }
}
