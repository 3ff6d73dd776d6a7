/*
 * Enum of payment methods, each carrying a display label fixed at declaration. Most labels spell
 * the constant name in title case, but some do not: CASH shows "Efectivo" and TOTAL_CHECK shows
 * "Ticket Check". No lookup from a label back to its constant is provided here, so callers holding
 * a label must do that matching themselves.
 */
package com.dalvelio.ymaclient.datamodel;

public enum PaymentMethod {
	AMERICAN_EXPRESS("American Express"), BACS("BACS"), CABAL("Cabal"), CANASTA_PASS("Canasta Pass"), CARTAFRANCA(
			"Cartafranca"), CASH("Efectivo"), CHEQUE("Cheque"), CREDENCIAL("Credencial"), CREDIT_CARDS(
			"Credit Cards"), DELTA("Delta"), DINERS_CLUB_INT("Diners Club Int"), DINERS("Diners"), DIRECT_DEBIT(
			"Direct Debit"), EXTRA_PASS("Extra Pass"), FAVACARD("Favacard"), ITALCRED("Italcred"), KADICARD("Kadicard"), LUNCHEON_PASS(
			"Luncheon Pass"), MAESTRO("Maestro"), MASTERCARD("MasterCard"), MULTI_PASS("Multi Pass"), MOVIL_PASS(
			"Movil Pass"), NARANJA("Naranja"), NEVADA("Nevada"), PAYPAL("Paypal"), PROMO_PASS("Promo Pass"), SHOPPING(
			"Shopping"), SOLO("Solo"), TICKET_CANASTA("Ticket Canasta"), TICKET_CAR("Ticket Car"), TICKET_COMBUSTIBLE(
			"Ticket Combustible"), TICKET_GUARDERIA("Ticket Guarderia"), TICKET_PLUS("Ticket Plus"), TICKET_PREMIUM(
			"Ticket Premium"), TICKET_RESTAURANT("Ticket Restaurant"), TICKET_SOCIAL("Ticket Social"), TICKET_TOTAL_ALMUERZO(
			"Ticket Total Almuerzo"), TICKET_TOTAL_CANASTA("Ticket Total Canasta"), TICKET_TOTAL_COMBUSTIBLE(
			"Ticket Total Combustible"), TICKET_TOTAL("Ticket Total"), TOTAL_CHECK("Ticket Check"), VISA("Visa"), VISA_ELECTRON(
			"Visa Electron");

	private final String label;

	private PaymentMethod(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

}
