/*
 * Declares a public class in the sentinelcalc package with no fields or methods.
 */
package com.caltelix.warframe.sentinelcalc;

public class SentinelCalc {
}
