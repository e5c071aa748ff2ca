/*
 * Groups the two sides of a dark sector, an attacker and a defender, each of the nested competitor
 * type.
 */
package com.caltelix.warframe.alerts;

public class DarkSector {
	enum State {
	}

	class DarkSectorCompetitor {
		public DarkSectorCompetitor(String owner, String message, int battlePay, int publicCreditTax, int publicResourceTax, int allianceCreditTax, int allianceResourceTax) {

		}
	}

	DarkSectorCompetitor attacker,
			defender;
}
