/*
 * A fixed catalogue of product ids, where each constant stores one id string that getSku() reads
 * back. The id is always the constant's name in lower case, so Hyperheroes0150 holds
 * "hyperheroes0150". ordinal() and values() follow the order in which the constants are declared
 * below, not their numeric suffix.
 */
package com.fenvira.util.google;

public enum MySku{

	/**
	 * The first block runs from 001 to 030 with three-digit suffixes, and these take ordinals 0 to
	 * 29.
	 */
	Hyperheroes001("hyperheroes001"), Hyperheroes002("hyperheroes002"), Hyperheroes003("hyperheroes003"), Hyperheroes004("hyperheroes004"), Hyperheroes005(
			"hyperheroes005"), Hyperheroes006("hyperheroes006"), Hyperheroes007("hyperheroes007"), Hyperheroes008("hyperheroes008"), Hyperheroes009(
			"hyperheroes009"), Hyperheroes010("hyperheroes010"), Hyperheroes011("hyperheroes011"), Hyperheroes012("hyperheroes012"), Hyperheroes013(
			"hyperheroes013"), Hyperheroes014("hyperheroes014"), Hyperheroes015("hyperheroes015"), Hyperheroes016("hyperheroes016"), Hyperheroes017(
			"hyperheroes017"), Hyperheroes018("hyperheroes018"), Hyperheroes019("hyperheroes019"), Hyperheroes020("hyperheroes020"), Hyperheroes021(
			"hyperheroes021"), Hyperheroes022("hyperheroes022"), Hyperheroes023("hyperheroes023"), Hyperheroes024("hyperheroes024"), Hyperheroes025(
			"hyperheroes025"), Hyperheroes026("hyperheroes026"), Hyperheroes027("hyperheroes027"), Hyperheroes028("hyperheroes028"), Hyperheroes029(
			"hyperheroes029"), Hyperheroes030("hyperheroes030"),

	/**
	 * There is no constant for 031, so ordinals shift from here: Hyperheroes032 has ordinal 30,
	 * not 31, and Hyperheroes043 has ordinal 41. Code that turns a suffix into an index by
	 * subtraction would be off by one from this point.
	 */
	Hyperheroes032("hyperheroes032"), Hyperheroes033("hyperheroes033"), Hyperheroes034("hyperheroes034"), Hyperheroes035("hyperheroes035"), Hyperheroes036(
			"hyperheroes036"), Hyperheroes037("hyperheroes037"), Hyperheroes038("hyperheroes038"), Hyperheroes039("hyperheroes039"), Hyperheroes040(
			"hyperheroes040"), Hyperheroes041("hyperheroes041"), Hyperheroes042("hyperheroes042"), Hyperheroes043("hyperheroes043"),

	/**
	 * There is no constant for 044 either, so Hyperheroes045 has ordinal 42. After 047 the suffix
	 * switches to four digits at 0100 (ordinal 45) and runs without gaps to 0202 (ordinal 147),
	 * giving 148 constants in all. Sorted as strings, "hyperheroes0100" comes before
	 * "hyperheroes045" because '1' is less than '4', so string order of the ids does not match
	 * declaration order.
	 */
	Hyperheroes045("hyperheroes045"), Hyperheroes046("hyperheroes046"), Hyperheroes047("hyperheroes047"), Hyperheroes0100("hyperheroes0100"), Hyperheroes0101(
			"hyperheroes0101"), Hyperheroes0102("hyperheroes0102"), Hyperheroes0103("hyperheroes0103"), Hyperheroes0104("hyperheroes0104"), Hyperheroes0105(
			"hyperheroes0105"), Hyperheroes0106("hyperheroes0106"), Hyperheroes0107("hyperheroes0107"), Hyperheroes0108("hyperheroes0108"), Hyperheroes0109(
			"hyperheroes0109"), Hyperheroes0110("hyperheroes0110"), Hyperheroes0111("hyperheroes0111"), Hyperheroes0112("hyperheroes0112"), Hyperheroes0113(
			"hyperheroes0113"), Hyperheroes0114("hyperheroes0114"), Hyperheroes0115("hyperheroes0115"), Hyperheroes0116("hyperheroes0116"), Hyperheroes0117(
			"hyperheroes0117"), Hyperheroes0118("hyperheroes0118"), Hyperheroes0119("hyperheroes0119"), Hyperheroes0120("hyperheroes0120"), Hyperheroes0121(
			"hyperheroes0121"), Hyperheroes0122("hyperheroes0122"), Hyperheroes0123("hyperheroes0123"), Hyperheroes0124("hyperheroes0124"), Hyperheroes0125(
			"hyperheroes0125"), Hyperheroes0126("hyperheroes0126"), Hyperheroes0127("hyperheroes0127"), Hyperheroes0128("hyperheroes0128"), Hyperheroes0129(
			"hyperheroes0129"), Hyperheroes0130("hyperheroes0130"), Hyperheroes0131("hyperheroes0131"), Hyperheroes0132("hyperheroes0132"), Hyperheroes0133(
			"hyperheroes0133"), Hyperheroes0134("hyperheroes0134"), Hyperheroes0135("hyperheroes0135"), Hyperheroes0136("hyperheroes0136"), Hyperheroes0137(
			"hyperheroes0137"), Hyperheroes0138("hyperheroes0138"), Hyperheroes0139("hyperheroes0139"), Hyperheroes0140("hyperheroes0140"), Hyperheroes0141(
			"hyperheroes0141"), Hyperheroes0142("hyperheroes0142"), Hyperheroes0143("hyperheroes0143"), Hyperheroes0144("hyperheroes0144"), Hyperheroes0145(
			"hyperheroes0145"), Hyperheroes0146("hyperheroes0146"), Hyperheroes0147("hyperheroes0147"), Hyperheroes0148("hyperheroes0148"), Hyperheroes0149(
			"hyperheroes0149"), Hyperheroes0150("hyperheroes0150"), Hyperheroes0151("hyperheroes0151"), Hyperheroes0152("hyperheroes0152"), Hyperheroes0153(
			"hyperheroes0153"), Hyperheroes0154("hyperheroes0154"), Hyperheroes0155("hyperheroes0155"), Hyperheroes0156("hyperheroes0156"), Hyperheroes0157(
			"hyperheroes0157"), Hyperheroes0158("hyperheroes0158"), Hyperheroes0159("hyperheroes0159"), Hyperheroes0160("hyperheroes0160"), Hyperheroes0161(
			"hyperheroes0161"), Hyperheroes0162("hyperheroes0162"), Hyperheroes0163("hyperheroes0163"), Hyperheroes0164("hyperheroes0164"), Hyperheroes0165(
			"hyperheroes0165"), Hyperheroes0166("hyperheroes0166"), Hyperheroes0167("hyperheroes0167"), Hyperheroes0168("hyperheroes0168"), Hyperheroes0169(
			"hyperheroes0169"), Hyperheroes0170("hyperheroes0170"), Hyperheroes0171("hyperheroes0171"), Hyperheroes0172("hyperheroes0172"), Hyperheroes0173(
			"hyperheroes0173"), Hyperheroes0174("hyperheroes0174"), Hyperheroes0175("hyperheroes0175"), Hyperheroes0176("hyperheroes0176"), Hyperheroes0177(
			"hyperheroes0177"), Hyperheroes0178("hyperheroes0178"), Hyperheroes0179("hyperheroes0179"), Hyperheroes0180("hyperheroes0180"), Hyperheroes0181(
			"hyperheroes0181"), Hyperheroes0182("hyperheroes0182"), Hyperheroes0183("hyperheroes0183"), Hyperheroes0184("hyperheroes0184"), Hyperheroes0185(
			"hyperheroes0185"), Hyperheroes0186("hyperheroes0186"), Hyperheroes0187("hyperheroes0187"), Hyperheroes0188("hyperheroes0188"), Hyperheroes0189(
			"hyperheroes0189"), Hyperheroes0190("hyperheroes0190"), Hyperheroes0191("hyperheroes0191"), Hyperheroes0192("hyperheroes0192"), Hyperheroes0193(
			"hyperheroes0193"), Hyperheroes0194("hyperheroes0194"), Hyperheroes0195("hyperheroes0195"), Hyperheroes0196("hyperheroes0196"), Hyperheroes0197(
			"hyperheroes0197"), Hyperheroes0198("hyperheroes0198"), Hyperheroes0199("hyperheroes0199"), Hyperheroes0200("hyperheroes0200"), Hyperheroes0201(
			"hyperheroes0201"), Hyperheroes0202("hyperheroes0202")

	;

	/**
	 * This is what getSku() returns. valueOf() matches name() instead, so
	 * valueOf("hyperheroes001") is rejected, and finding a constant by this string needs a scan of
	 * values().
	 */
	private final String sku;

	public String getSku() {
		return sku;
	}

	/**
	 * The constructor runs once per constant when the enum class initialises, and each call stores
	 * that constant's id string.
	 */
	private MySku(String sku) {
		this.sku = sku;
	}
}
