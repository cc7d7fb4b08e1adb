/*
 * Builds a list of countries, each pairing a short code with a display name read from a resource
 * bundle, and gives five of them a list of province names from the same bundle. getCountries is
 * the only way to obtain Country objects. It calls the private constructor for every entry, fills
 * provinces through the private addProvince, then sorts the whole list by display name and returns
 * it as an array. Every call builds fresh objects, so nothing is shared between calls. Within one
 * Country, the province list is created on the first add and later sorted in place by
 * getProvinces.
 */
package com.dormelio.registrarui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;

/**
 * A country is only ever built inside getCountries. After that method returns, its code and name
 * never change, and its province list changes only in order, when getProvinces sorts it.
 */
class Country
{
	/**
	 * Set once in the constructor and never reassigned. It is not a unique key: several entries
	 * pass an empty string, and "VA" is given to two entries. A lookup by code can therefore match
	 * zero, one or more countries.
	 */
	private String code;
	/**
	 * Display text fetched from the bundle at construction, so it is in whatever locale getBundle
	 * resolved. It is also the only sort key used by getCountries.
	 */
	private String name;
	/**
	 * Stays null until the first addProvince call. Null is the normal state for every country that
	 * never receives provinces, and getProvinces turns it into an empty array.
	 */
	private ArrayList<String> provinces;

	// ---- CONSTRUCTORS ----

	private Country(String code, String name)
	{
		// No checks are made here. Neither value can be null in practice, because every caller
		// passes a literal code and the result of getString, which throws rather than returning
		// null.
		this.code = code;
		this.name = name;
	}

	// ---- ATTRIBUTES ----

	public String getCode()
	{
		// For entries built with an empty code this returns an empty string, so callers that need
		// a real code must test for length zero.
		return code;
	}

	public String getName()
	{
		// Returns the localized text that getCountries sorted on. Two different countries could
		// share a name if a translation makes them equal.
		return name;
	}

	/**
	 * Appends one province name, creating the list the first time. Duplicates are kept, because
	 * ArrayList.add does no checking. The method is private and is called only from getCountries,
	 * before the country is placed in the returned array. The lock is held on this instance for
	 * the null test and the add together, so two callers could not each create a separate list.
	 */
	private synchronized void addProvince(String province)
	{
		// The list is created lazily, so the many countries without provinces carry no empty list.
		// This is also why getProvinces must handle null.
		if(provinces == null) {
			provinces = new ArrayList<String>();
		}
		provinces.add(province);
	}

	/**
	 * Returns a sorted copy of the province names, or an empty array when none were added. The
	 * ordering is a side effect on the stored list itself, not just on the returned array.
	 */
	public String[] getProvinces()
	{
		String[] provinceArray;

		if(provinces != null) {
			// The stored list is sorted in place using String's natural order, which compares
			// UTF-16 code units and is case-sensitive. For example, "Zeta" sorts before "alpha",
			// because 'Z' is 90 and 'a' is 97. After the first call the stored order stays sorted,
			// so later calls re-sort an already sorted list.
			Collections.sort(provinces);
			// Passing a zero-length array makes toArray allocate a new array of exactly the list's
			// size. The caller gets its own array, and replacing its elements does not touch the
			// stored list.
			provinceArray = provinces.toArray(new String[0]);
		} else {
			// An empty array, never null, is returned for countries without provinces. For
			// instance, calling this on the "AT" entry returns an array of length 0, so callers
			// can loop without a null check.
			provinceArray = new String[0];
		}
		return provinceArray;
	}

	// ---- METHODS ----

	public static Country[] getCountries()
	{
		// The base name is the package name plus ".Countries", which gives
		// "com.dormelio.registrarui.Countries". It is resolved for the default locale, with the
		// usual fallback to less specific bundles. If no bundle is found, getBundle throws
		// MissingResourceException and no list is produced. ResourceBundle caches loaded bundles,
		// so repeated calls do not reread the files.
		ResourceBundle i18n = ResourceBundle.getBundle(
			Country.class.getPackage().getName() + ".Countries");
		// Insertion order follows the resource keys, not the final display order. The sort at the
		// end decides what callers see, so a new entry can be added anywhere in this sequence.
		ArrayList<Country> list = new ArrayList<Country>();
		// This one variable is reused for every country that receives provinces. Each such block
		// must finish with list.add before the variable is reassigned; otherwise the earlier
		// country and its provinces would be dropped from the result.
		Country cntry;

		// Each getString throws MissingResourceException when its key is absent from the bundle
		// chain. That aborts the whole method, so a caller gets either the complete list or an
		// exception, never a partial list.
		list.add(new Country("AF", i18n.getString("countryAfghanistan")));
		list.add(new Country("AL", i18n.getString("countryAlbania")));
		list.add(new Country("DZ", i18n.getString("countryAlgeria")));
		list.add(new Country("AS", i18n.getString("countryAmericanSamoa")));
		list.add(new Country("AD", i18n.getString("countryAndorra")));
		list.add(new Country("AO", i18n.getString("countryAngola")));
		list.add(new Country("AI", i18n.getString("countryAnguilla")));
		list.add(new Country("AQ", i18n.getString("countryAntarctica")));
		list.add(new Country("AG", i18n.getString("countryAntiguaAndBarbuda")));
		list.add(new Country("AR", i18n.getString("countryArgentina")));
		list.add(new Country("AM", i18n.getString("countryArmenia")));
		list.add(new Country("AW", i18n.getString("countryAruba")));
		// This is the pattern for countries with subdivisions: construct the country, add each
		// province name, then add the country to the list. The order of the province lines does
		// not matter, because getProvinces sorts them before returning. This block adds 8 names.
		cntry = new Country("AU", i18n.getString("countryAustralia"));
			cntry.addProvince(i18n.getString("provinceAUCapitalTerritory"));
			cntry.addProvince(i18n.getString("provinceAUNewSouthWales"));
			cntry.addProvince(i18n.getString("provinceAUNorthernTerritory"));
			cntry.addProvince(i18n.getString("provinceAUQueensland"));
			cntry.addProvince(i18n.getString("provinceAUSouthAustralia"));
			cntry.addProvince(i18n.getString("provinceAUTasmania"));
			cntry.addProvince(i18n.getString("provinceAUVictoria"));
			cntry.addProvince(i18n.getString("provinceAUWesternAustralia"));
		list.add(cntry);
		list.add(new Country("AT", i18n.getString("countryAustria")));
		list.add(new Country("AZ", i18n.getString("countryAzerbaijan")));
		// This entry and the others written the same way get an empty code. They still appear in
		// the sorted result by name, and getCode returns an empty string for them.
		list.add(new Country("", i18n.getString("countryAzores")));
		list.add(new Country("BS", i18n.getString("countryBahamas")));
		list.add(new Country("BH", i18n.getString("countryBahrain")));
		list.add(new Country("BD", i18n.getString("countryBangladesh")));
		list.add(new Country("BB", i18n.getString("countryBarbados")));
		list.add(new Country("BY", i18n.getString("countryBelarus")));
		list.add(new Country("BE", i18n.getString("countryBelgium")));
		list.add(new Country("BZ", i18n.getString("countryBelize")));
		list.add(new Country("BJ", i18n.getString("countryBenin")));
		list.add(new Country("BM", i18n.getString("countryBermuda")));
		list.add(new Country("BT", i18n.getString("countryBhutan")));
		list.add(new Country("BO", i18n.getString("countryBolivia")));
		list.add(new Country("BA", i18n.getString("countryBosniaAndHerzegowina")));
		list.add(new Country("BW", i18n.getString("countryBotswana")));
		list.add(new Country("BV", i18n.getString("countryBouvetIsland")));
		list.add(new Country("BR", i18n.getString("countryBrazil")));
		list.add(new Country("IO", i18n.getString("countryBritishIndianOceanTerritory")));
		list.add(new Country("VG", i18n.getString("countryBritishVirginIslands")));
		list.add(new Country("BN", i18n.getString("countryBruneiDarussalam")));
		list.add(new Country("BG", i18n.getString("countryBulgaria")));
		list.add(new Country("BF", i18n.getString("countryBurkinaFaso")));
		list.add(new Country("BI", i18n.getString("countryBurundi")));
		list.add(new Country("KH", i18n.getString("countryCambodia")));
		list.add(new Country("CM", i18n.getString("countryCameroon")));
		// Canada's block adds 13 province names, following the same construct, add provinces, then
		// list.add sequence.
		cntry = new Country("CA", i18n.getString("countryCanada"));
			cntry.addProvince(i18n.getString("provinceCAAlberta"));
			cntry.addProvince(i18n.getString("provinceCABritishColumbia"));
			cntry.addProvince(i18n.getString("provinceCAManitoba"));
			cntry.addProvince(i18n.getString("provinceCANewBrunswick"));
			cntry.addProvince(i18n.getString("provinceCANewfoundlandAndLabrador"));
			cntry.addProvince(i18n.getString("provinceCANorthwestTerritories"));
			cntry.addProvince(i18n.getString("provinceCANovaScotia"));
			cntry.addProvince(i18n.getString("provinceCANunavut"));
			cntry.addProvince(i18n.getString("provinceCAOntario"));
			cntry.addProvince(i18n.getString("provinceCAPrinceEdwardIsland"));
			cntry.addProvince(i18n.getString("provinceCAQuebec"));
			cntry.addProvince(i18n.getString("provinceCASaskatchewan"));
			cntry.addProvince(i18n.getString("provinceCAYukonTerritory"));
		list.add(cntry);
		list.add(new Country("CV", i18n.getString("countryCapeVerde")));
		list.add(new Country("KY", i18n.getString("countryCaymanIslands")));
		list.add(new Country("CF", i18n.getString("countryCentralAfricanRepublic")));
		list.add(new Country("TD", i18n.getString("countryChad")));
		list.add(new Country("CL", i18n.getString("countryChile")));
		list.add(new Country("CN", i18n.getString("countryChina")));
		list.add(new Country("CX", i18n.getString("countryChristmasIsland")));
		list.add(new Country("CC", i18n.getString("countryCocosKeelingIslands")));
		list.add(new Country("CO", i18n.getString("countryColombia")));
		list.add(new Country("KM", i18n.getString("countryComoros")));
		list.add(new Country("CD", i18n.getString("countryCongoDemocraticRepublic")));
		list.add(new Country("CG", i18n.getString("countryCongo")));
		list.add(new Country("CK", i18n.getString("countryCookIslands")));
		// Another entry with an empty code; it is sorted only by its translated name, like every
		// other entry.
		list.add(new Country("", i18n.getString("countryCorsica")));
		list.add(new Country("CR", i18n.getString("countryCostaRica")));
		list.add(new Country("CI", i18n.getString("countryIvoryCoast")));
		list.add(new Country("HR", i18n.getString("countryCroatia")));
		list.add(new Country("CU", i18n.getString("countryCuba")));
		list.add(new Country("CY", i18n.getString("countryCyprus")));
		list.add(new Country("CZ", i18n.getString("countryCzechRepublic")));
		list.add(new Country("DK", i18n.getString("countryDenmark")));
		list.add(new Country("DJ", i18n.getString("countryDjibouti")));
		list.add(new Country("DM", i18n.getString("countryDominica")));
		list.add(new Country("DO", i18n.getString("countryDominicanRepublic")));
		list.add(new Country("TL", i18n.getString("countryEastTimor")));
		list.add(new Country("EC", i18n.getString("countryEcuador")));
		list.add(new Country("EG", i18n.getString("countryEgypt")));
		list.add(new Country("SV", i18n.getString("countryElSalvador")));
		list.add(new Country("GQ", i18n.getString("countryEquatorialGuinea")));
		list.add(new Country("ER", i18n.getString("countryEritrea")));
		list.add(new Country("EE", i18n.getString("countryEstonia")));
		list.add(new Country("ET", i18n.getString("countryEthiopia")));
		list.add(new Country("FK", i18n.getString("countryFalklandIslands")));
		list.add(new Country("FO", i18n.getString("countryFaroeIslands")));
		list.add(new Country("FJ", i18n.getString("countryFiji")));
		list.add(new Country("FI", i18n.getString("countryFinland")));
		list.add(new Country("FR", i18n.getString("countryFrance")));
		list.add(new Country("FX", i18n.getString("countryMetropolitanFrance")));
		list.add(new Country("GF", i18n.getString("countryFrenchGuiana")));
		list.add(new Country("XC", i18n.getString("countryFrenchPolynesiaTahiti")));
		list.add(new Country("PF", i18n.getString("countryFrenchPolynesia")));
		list.add(new Country("TF", i18n.getString("countryFrenchSouthernTerritories")));
		list.add(new Country("GA", i18n.getString("countryGabon")));
		list.add(new Country("GM", i18n.getString("countryGambia")));
		list.add(new Country("GE", i18n.getString("countryGeorgia")));
		list.add(new Country("DE", i18n.getString("countryGermany")));
		list.add(new Country("GH", i18n.getString("countryGhana")));
		list.add(new Country("GI", i18n.getString("countryGibraltar")));
		list.add(new Country("GR", i18n.getString("countryGreece")));
		list.add(new Country("GL", i18n.getString("countryGreenland")));
		list.add(new Country("GD", i18n.getString("countryGrenada")));
		list.add(new Country("GP", i18n.getString("countryGuadeloupe")));
		list.add(new Country("GU", i18n.getString("countryGuam")));
		list.add(new Country("GT", i18n.getString("countryGuatemala")));
		list.add(new Country("GW", i18n.getString("countryGuineaBissau")));
		list.add(new Country("GN", i18n.getString("countryGuinea")));
		list.add(new Country("GY", i18n.getString("countryGuyana")));
		list.add(new Country("HT", i18n.getString("countryHaiti")));
		list.add(new Country("HM", i18n.getString("countryHeardAndMcDonaldIslands")));
		// This "VA" entry and the one for countryVaticanCity further down share a code. Code-based
		// matching will find both of them.
		list.add(new Country("VA", i18n.getString("countryHolySee")));
		list.add(new Country("HN", i18n.getString("countryHonduras")));
		list.add(new Country("HK", i18n.getString("countryHongKong")));
		list.add(new Country("HU", i18n.getString("countryHungary")));
		list.add(new Country("IS", i18n.getString("countryIceland")));
		list.add(new Country("IN", i18n.getString("countryIndia")));
		list.add(new Country("ID", i18n.getString("countryIndonesia")));
		list.add(new Country("IR", i18n.getString("countryIran")));
		list.add(new Country("IQ", i18n.getString("countryIraq")));
		list.add(new Country("IE", i18n.getString("countryIreland")));
		list.add(new Country("IL", i18n.getString("countryIsrael")));
		list.add(new Country("IT", i18n.getString("countryItaly")));
		list.add(new Country("JM", i18n.getString("countryJamaica")));
		list.add(new Country("JP", i18n.getString("countryJapan")));
		list.add(new Country("JO", i18n.getString("countryJordan")));
		list.add(new Country("KZ", i18n.getString("countryKazakhstan")));
		list.add(new Country("KE", i18n.getString("countryKenya")));
		list.add(new Country("KI", i18n.getString("countryKiribati")));
		list.add(new Country("KP", i18n.getString("countryKoreaDemocraticRepublic")));
		list.add(new Country("KW", i18n.getString("countryKuwait")));
		list.add(new Country("KG", i18n.getString("countryKyrgyzstan")));
		list.add(new Country("", i18n.getString("countryLaos")));
		list.add(new Country("LV", i18n.getString("countryLatvia")));
		list.add(new Country("LB", i18n.getString("countryLebanon")));
		list.add(new Country("LS", i18n.getString("countryLesotho")));
		list.add(new Country("LR", i18n.getString("countryLiberia")));
		list.add(new Country("LY", i18n.getString("countryLibya")));
		list.add(new Country("LI", i18n.getString("countryLiechtenstein")));
		list.add(new Country("LT", i18n.getString("countryLithuania")));
		list.add(new Country("LU", i18n.getString("countryLuxembourg")));
		list.add(new Country("MO", i18n.getString("countryMacao")));
		list.add(new Country("MK", i18n.getString("countryMacedonia")));
		list.add(new Country("MG", i18n.getString("countryMadagascar")));
		list.add(new Country("", i18n.getString("countryMadeiraIslands")));
		list.add(new Country("MW", i18n.getString("countryMalawi")));
		list.add(new Country("MY", i18n.getString("countryMalaysia")));
		list.add(new Country("MV", i18n.getString("countryMaldives")));
		list.add(new Country("ML", i18n.getString("countryMali")));
		list.add(new Country("MT", i18n.getString("countryMalta")));
		list.add(new Country("MH", i18n.getString("countryMarshallIslands")));
		list.add(new Country("MQ", i18n.getString("countryMartinique")));
		list.add(new Country("MR", i18n.getString("countryMauritania")));
		list.add(new Country("MU", i18n.getString("countryMauritius")));
		list.add(new Country("YT", i18n.getString("countryMayotte")));
		list.add(new Country("MX", i18n.getString("countryMexico")));
		list.add(new Country("FM", i18n.getString("countryMicronesiaFederatedStates")));
		list.add(new Country("MD", i18n.getString("countryMoldovaRepublic")));
		list.add(new Country("MC", i18n.getString("countryMonaco")));
		list.add(new Country("MN", i18n.getString("countryMongolia")));
		list.add(new Country("MS", i18n.getString("countryMontserrat")));
		list.add(new Country("MA", i18n.getString("countryMorocco")));
		list.add(new Country("MZ", i18n.getString("countryMozambique")));
		list.add(new Country("MM", i18n.getString("countryMyanmar")));
		list.add(new Country("NA", i18n.getString("countryNamibia")));
		list.add(new Country("NR", i18n.getString("countryNauru")));
		list.add(new Country("NP", i18n.getString("countryNepal")));
		list.add(new Country("AN", i18n.getString("countryNetherlandsAntilles")));
		list.add(new Country("NL", i18n.getString("countryNetherlands")));
		list.add(new Country("NC", i18n.getString("countryNewCaledonia")));
		// New Zealand's block adds 24 region names. Because of the later sort, the source order
		// here is free to change.
		cntry = new Country("NZ", i18n.getString("countryNewZealand"));
			cntry.addProvince(i18n.getString("provinceNZAuckland"));
			cntry.addProvince(i18n.getString("provinceNZBayOfPlenty"));
			cntry.addProvince(i18n.getString("provinceNZCentralOtago"));
			cntry.addProvince(i18n.getString("provinceNZChristchurchCanterbury"));
			cntry.addProvince(i18n.getString("provinceNZCoromandel"));
			cntry.addProvince(i18n.getString("provinceNZDunedinCoastalOtago"));
			cntry.addProvince(i18n.getString("provinceNZEastland"));
			cntry.addProvince(i18n.getString("provinceNZFiordland"));
			cntry.addProvince(i18n.getString("provinceNZHawkesBay"));
			cntry.addProvince(i18n.getString("provinceNZLakeTaupo"));
			cntry.addProvince(i18n.getString("provinceNZLakeWanaka"));
			cntry.addProvince(i18n.getString("provinceNZManawatuWanganui"));
			cntry.addProvince(i18n.getString("provinceNZMarlborough"));
			cntry.addProvince(i18n.getString("provinceNZNelson"));
			cntry.addProvince(i18n.getString("provinceNZNorthland"));
			cntry.addProvince(i18n.getString("provinceNZQueenstown"));
			cntry.addProvince(i18n.getString("provinceNZRotorua"));
			cntry.addProvince(i18n.getString("provinceNZRuapehu"));
			cntry.addProvince(i18n.getString("provinceNZSouthland"));
			cntry.addProvince(i18n.getString("provinceNZTaranaki"));
			cntry.addProvince(i18n.getString("provinceNZWaikato"));
			cntry.addProvince(i18n.getString("provinceNZWairarapa"));
			cntry.addProvince(i18n.getString("provinceNZWellington"));
			cntry.addProvince(i18n.getString("provinceNZWestCoast"));
		list.add(cntry);
		list.add(new Country("NI", i18n.getString("countryNicaragua")));
		list.add(new Country("NE", i18n.getString("countryNiger")));
		list.add(new Country("NG", i18n.getString("countryNigeria")));
		list.add(new Country("NU", i18n.getString("countryNiue")));
		list.add(new Country("NF", i18n.getString("countryNorfolkIsland")));
		list.add(new Country("MP", i18n.getString("countryNorthernMarianaIslands")));
		list.add(new Country("NO", i18n.getString("countryNorway")));
		list.add(new Country("OM", i18n.getString("countryOman")));
		list.add(new Country("PK", i18n.getString("countryPakistan")));
		list.add(new Country("PW", i18n.getString("countryPalau")));
		list.add(new Country("PS", i18n.getString("countryPalestinianTerritory")));
		list.add(new Country("PA", i18n.getString("countryPanama")));
		list.add(new Country("PG", i18n.getString("countryPapuaNewGuinea")));
		list.add(new Country("PY", i18n.getString("countryParaguay")));
		list.add(new Country("PE", i18n.getString("countryPeru")));
		list.add(new Country("PH", i18n.getString("countryPhilippines")));
		list.add(new Country("PN", i18n.getString("countryPitcairn")));
		list.add(new Country("PL", i18n.getString("countryPoland")));
		list.add(new Country("PT", i18n.getString("countryPortugal")));
		list.add(new Country("PR", i18n.getString("countryPuertoRico")));
		list.add(new Country("QA", i18n.getString("countryQatar")));
		// An empty code again. Any caller that filters or indexes by code must expect several
		// entries with the same empty value.
		list.add(new Country("", i18n.getString("countryReunion")));
		list.add(new Country("RO", i18n.getString("countryRomania")));
		list.add(new Country("RU", i18n.getString("countryRussianFederation")));
		list.add(new Country("RW", i18n.getString("countryRwanda")));
		list.add(new Country("KN", i18n.getString("countrySaintKittsAndNevis")));
		list.add(new Country("SM", i18n.getString("countrySanMarino")));
		list.add(new Country("ST", i18n.getString("countrySaoTomeAndPrincipe")));
		list.add(new Country("SA", i18n.getString("countrySaudiArabia")));
		list.add(new Country("SN", i18n.getString("countrySenegal")));
		list.add(new Country("CS", i18n.getString("countrySerbiaMontenegro")));
		list.add(new Country("SC", i18n.getString("countrySeychelles")));
		list.add(new Country("SL", i18n.getString("countrySierraLeone")));
		list.add(new Country("SG", i18n.getString("countrySingapore")));
		list.add(new Country("SK", i18n.getString("countrySlovakRepublic")));
		list.add(new Country("SI", i18n.getString("countrySlovenia")));
		list.add(new Country("SB", i18n.getString("countrySolomonIslands")));
		list.add(new Country("SO", i18n.getString("countrySomalia")));
		list.add(new Country("ZA", i18n.getString("countrySouthAfrica")));
		list.add(new Country("GS", i18n.getString("countrySouthGeorgiaAndSouthSandwichIslands")));
		list.add(new Country("KR", i18n.getString("countrySouthKorea")));
		list.add(new Country("ES", i18n.getString("countrySpain")));
		list.add(new Country("LK", i18n.getString("countrySriLanka")));
		list.add(new Country("", i18n.getString("countryStChristopherAndNevis")));
		list.add(new Country("SH", i18n.getString("countryStHelena")));
		list.add(new Country("LC", i18n.getString("countryStLucia")));
		list.add(new Country("PM", i18n.getString("countryStPierreAndMiquelon")));
		list.add(new Country("VC", i18n.getString("countryStVincentAndGrenadines")));
		list.add(new Country("SD", i18n.getString("countrySudan")));
		list.add(new Country("SR", i18n.getString("countrySuriname")));
		list.add(new Country("SJ", i18n.getString("countrySvalbardAndJanMayenIslands")));
		list.add(new Country("SZ", i18n.getString("countrySwaziland")));
		list.add(new Country("SE", i18n.getString("countrySweden")));
		list.add(new Country("CH", i18n.getString("countrySwitzerland")));
		list.add(new Country("SY", i18n.getString("countrySyrianArabRepublic")));
		list.add(new Country("TW", i18n.getString("countryTaiwan")));
		list.add(new Country("TJ", i18n.getString("countryTajikistan")));
		list.add(new Country("TZ", i18n.getString("countryTanzania")));
		list.add(new Country("TH", i18n.getString("countryThailand")));
		list.add(new Country("TG", i18n.getString("countryTogo")));
		list.add(new Country("TK", i18n.getString("countryTokelau")));
		list.add(new Country("TO", i18n.getString("countryTonga")));
		list.add(new Country("TT", i18n.getString("countryTrinidadAndTobago")));
		list.add(new Country("TA", i18n.getString("countryTristanDaCunha")));
		list.add(new Country("TN", i18n.getString("countryTunisia")));
		list.add(new Country("TR", i18n.getString("countryTurkey")));
		list.add(new Country("TM", i18n.getString("countryTurkmenistan")));
		list.add(new Country("TC", i18n.getString("countryTurksAndCaicosIslands")));
		list.add(new Country("TV", i18n.getString("countryTuvalu")));
		list.add(new Country("UG", i18n.getString("countryUganda")));
		list.add(new Country("UA", i18n.getString("countryUkraine")));
		list.add(new Country("AE", i18n.getString("countryUnitedArabEmirates")));
		// The United Kingdom block is the longest, with 93 names. Its lines are indented with
		// spaces rather than tabs, but it follows the same sequence and ends with list.add before
		// cntry is reused for the next country.
		cntry = new Country("GB", i18n.getString("countryUnitedKingdom"));
		    cntry.addProvince(i18n.getString("provinceGBAberdeenshire"));
		    cntry.addProvince(i18n.getString("provinceGBAnglesey"));
		    cntry.addProvince(i18n.getString("provinceGBAngus"));
		    cntry.addProvince(i18n.getString("provinceGBAntrim"));
		    cntry.addProvince(i18n.getString("provinceGBArgyllshire"));
		    cntry.addProvince(i18n.getString("provinceGBArmagh"));
		    cntry.addProvince(i18n.getString("provinceGBAyrshire"));
		    cntry.addProvince(i18n.getString("provinceGBBanffshire"));
		    cntry.addProvince(i18n.getString("provinceGBBedfordshire"));
		    cntry.addProvince(i18n.getString("provinceGBBerkshire"));
		    cntry.addProvince(i18n.getString("provinceGBBerwickshire"));
		    cntry.addProvince(i18n.getString("provinceGBBrecknockshire"));
		    cntry.addProvince(i18n.getString("provinceGBBuckinghamshire"));
		    cntry.addProvince(i18n.getString("provinceGBButeshire"));
		    cntry.addProvince(i18n.getString("provinceGBCaernarfonshire"));
		    cntry.addProvince(i18n.getString("provinceGBCaithness"));
		    cntry.addProvince(i18n.getString("provinceGBCambridgeshire"));
		    cntry.addProvince(i18n.getString("provinceGBCardiganshire"));
		    cntry.addProvince(i18n.getString("provinceGBCarmarthenshire"));
		    cntry.addProvince(i18n.getString("provinceGBCheshire"));
		    cntry.addProvince(i18n.getString("provinceGBClackmannanshire"));
		    cntry.addProvince(i18n.getString("provinceGBCornwall"));
		    cntry.addProvince(i18n.getString("provinceGBCromartyshire"));
		    cntry.addProvince(i18n.getString("provinceGBCumberland"));
		    cntry.addProvince(i18n.getString("provinceGBDenbighshire"));
		    cntry.addProvince(i18n.getString("provinceGBDerbyshire"));
		    cntry.addProvince(i18n.getString("provinceGBDevon"));
		    cntry.addProvince(i18n.getString("provinceGBDorset"));
		    cntry.addProvince(i18n.getString("provinceGBDown"));
		    cntry.addProvince(i18n.getString("provinceGBDumfriesshire"));
		    cntry.addProvince(i18n.getString("provinceGBDunbartonshire"));
		    cntry.addProvince(i18n.getString("provinceGBDurham"));
		    cntry.addProvince(i18n.getString("provinceGBEastLothian"));
		    cntry.addProvince(i18n.getString("provinceGBEssex"));
		    cntry.addProvince(i18n.getString("provinceGBFermanagh"));
		    cntry.addProvince(i18n.getString("provinceGBFife"));
		    cntry.addProvince(i18n.getString("provinceGBFlintshire"));
		    cntry.addProvince(i18n.getString("provinceGBGlamorgan"));
		    cntry.addProvince(i18n.getString("provinceGBGloucestershire"));
		    cntry.addProvince(i18n.getString("provinceGBHampshire"));
		    cntry.addProvince(i18n.getString("provinceGBHerefordshire"));
		    cntry.addProvince(i18n.getString("provinceGBHertfordshire"));
		    cntry.addProvince(i18n.getString("provinceGBHuntingdonshire"));
		    cntry.addProvince(i18n.getString("provinceGBInvernessShire"));
		    cntry.addProvince(i18n.getString("provinceGBKent"));
		    cntry.addProvince(i18n.getString("provinceGBKincardineshire"));
		    cntry.addProvince(i18n.getString("provinceGBKinross"));
		    cntry.addProvince(i18n.getString("provinceGBKirkcudbrightshire"));
		    cntry.addProvince(i18n.getString("provinceGBLanarkshire"));
		    cntry.addProvince(i18n.getString("provinceGBLancashire"));
		    cntry.addProvince(i18n.getString("provinceGBLeicestershire"));
		    cntry.addProvince(i18n.getString("provinceGBLincolnshire"));
		    cntry.addProvince(i18n.getString("provinceGBLondonderry"));
		    cntry.addProvince(i18n.getString("provinceGBMerioneth"));
		    cntry.addProvince(i18n.getString("provinceGBMiddlesex"));
		    cntry.addProvince(i18n.getString("provinceGBMidlothian"));
		    cntry.addProvince(i18n.getString("provinceGBMonmouthshire"));
		    cntry.addProvince(i18n.getString("provinceGBMontgomeryshire"));
		    cntry.addProvince(i18n.getString("provinceGBMorayshire"));
		    cntry.addProvince(i18n.getString("provinceGBNairnshire"));
		    cntry.addProvince(i18n.getString("provinceGBNorfolk"));
		    cntry.addProvince(i18n.getString("provinceGBNorthamptonshire"));
		    cntry.addProvince(i18n.getString("provinceGBNorthumberland"));
		    cntry.addProvince(i18n.getString("provinceGBNottinghamshire"));
		    cntry.addProvince(i18n.getString("provinceGBOrkney"));
		    cntry.addProvince(i18n.getString("provinceGBOxfordshire"));
		    cntry.addProvince(i18n.getString("provinceGBPeeblesshire"));
		    cntry.addProvince(i18n.getString("provinceGBPembrokeshire"));
		    cntry.addProvince(i18n.getString("provinceGBPerthshire"));
		    cntry.addProvince(i18n.getString("provinceGBRadnorshire"));
		    cntry.addProvince(i18n.getString("provinceGBRenfrewshire"));
		    cntry.addProvince(i18n.getString("provinceGBRossShire"));
		    cntry.addProvince(i18n.getString("provinceGBRoxburghshire"));
		    cntry.addProvince(i18n.getString("provinceGBRutland"));
		    cntry.addProvince(i18n.getString("provinceGBSelkirkshire"));
		    cntry.addProvince(i18n.getString("provinceGBShetland"));
		    cntry.addProvince(i18n.getString("provinceGBShropshire"));
		    cntry.addProvince(i18n.getString("provinceGBSomerset"));
		    cntry.addProvince(i18n.getString("provinceGBStaffordshire"));
		    cntry.addProvince(i18n.getString("provinceGBStirlingshire"));
		    cntry.addProvince(i18n.getString("provinceGBSuffolk"));
		    cntry.addProvince(i18n.getString("provinceGBSurrey"));
		    cntry.addProvince(i18n.getString("provinceGBSussex"));
		    cntry.addProvince(i18n.getString("provinceGBSutherland"));
		    cntry.addProvince(i18n.getString("provinceGBTyneAndWear"));
		    cntry.addProvince(i18n.getString("provinceGBTyrone"));
		    cntry.addProvince(i18n.getString("provinceGBWarwickshire"));
		    cntry.addProvince(i18n.getString("provinceGBWestLothian"));
		    cntry.addProvince(i18n.getString("provinceGBWestmorland"));
		    cntry.addProvince(i18n.getString("provinceGBWigtownshire"));
		    cntry.addProvince(i18n.getString("provinceGBWiltshire"));
		    cntry.addProvince(i18n.getString("provinceGBWorcestershire"));
		    cntry.addProvince(i18n.getString("provinceGBYorkshire"));
		list.add(cntry);
		// The final country that receives provinces, with 51 names. After its list.add, cntry is
		// no longer used.
		cntry = new Country("US", i18n.getString("countryUnitedStates"));
			cntry.addProvince(i18n.getString("provinceUSAlabama"));
			cntry.addProvince(i18n.getString("provinceUSAlaska"));
			cntry.addProvince(i18n.getString("provinceUSArizona"));
			cntry.addProvince(i18n.getString("provinceUSArkansas"));
			cntry.addProvince(i18n.getString("provinceUSCalifornia"));
			cntry.addProvince(i18n.getString("provinceUSColorado"));
			cntry.addProvince(i18n.getString("provinceUSConnecticut"));
			cntry.addProvince(i18n.getString("provinceUSDelaware"));
			cntry.addProvince(i18n.getString("provinceUSDistrictOfColumbia"));
			cntry.addProvince(i18n.getString("provinceUSFlorida"));
			cntry.addProvince(i18n.getString("provinceUSGeorgia"));
			cntry.addProvince(i18n.getString("provinceUSHawaii"));
			cntry.addProvince(i18n.getString("provinceUSIdaho"));
			cntry.addProvince(i18n.getString("provinceUSIllinois"));
			cntry.addProvince(i18n.getString("provinceUSIndiana"));
			cntry.addProvince(i18n.getString("provinceUSIowa"));
			cntry.addProvince(i18n.getString("provinceUSKansas"));
			cntry.addProvince(i18n.getString("provinceUSKentucky"));
			cntry.addProvince(i18n.getString("provinceUSLouisiana"));
			cntry.addProvince(i18n.getString("provinceUSMaine"));
			cntry.addProvince(i18n.getString("provinceUSMaryland"));
			cntry.addProvince(i18n.getString("provinceUSMassachusetts"));
			cntry.addProvince(i18n.getString("provinceUSMichigan"));
			cntry.addProvince(i18n.getString("provinceUSMinnesota"));
			cntry.addProvince(i18n.getString("provinceUSMississippi"));
			cntry.addProvince(i18n.getString("provinceUSMissouri"));
			cntry.addProvince(i18n.getString("provinceUSMontana"));
			cntry.addProvince(i18n.getString("provinceUSNebraska"));
			cntry.addProvince(i18n.getString("provinceUSNevada"));
			cntry.addProvince(i18n.getString("provinceUSNewHampshire"));
			cntry.addProvince(i18n.getString("provinceUSNewJersey"));
			cntry.addProvince(i18n.getString("provinceUSNewMexico"));
			cntry.addProvince(i18n.getString("provinceUSNewYork"));
			cntry.addProvince(i18n.getString("provinceUSNorthCarolina"));
			cntry.addProvince(i18n.getString("provinceUSNorthDakota"));
			cntry.addProvince(i18n.getString("provinceUSOhio"));
			cntry.addProvince(i18n.getString("provinceUSOklahoma"));
			cntry.addProvince(i18n.getString("provinceUSOregon"));
			cntry.addProvince(i18n.getString("provinceUSPennsylvania"));
			cntry.addProvince(i18n.getString("provinceUSRhodeIsland"));
			cntry.addProvince(i18n.getString("provinceUSSouthCarolina"));
			cntry.addProvince(i18n.getString("provinceUSSouthDakota"));
			cntry.addProvince(i18n.getString("provinceUSTennessee"));
			cntry.addProvince(i18n.getString("provinceUSTexas"));
			cntry.addProvince(i18n.getString("provinceUSUtah"));
			cntry.addProvince(i18n.getString("provinceUSVermont"));
			cntry.addProvince(i18n.getString("provinceUSVirginia"));
			cntry.addProvince(i18n.getString("provinceUSWashington"));
			cntry.addProvince(i18n.getString("provinceUSWestVirginia"));
			cntry.addProvince(i18n.getString("provinceUSWisconsin"));
			cntry.addProvince(i18n.getString("provinceUSWyoming"));
		list.add(cntry);
		list.add(new Country("UY", i18n.getString("countryUruguay")));
		list.add(new Country("UZ", i18n.getString("countryUzbekistan")));
		list.add(new Country("VU", i18n.getString("countryVanuatu")));
		// This is the second entry built with "VA". Both remain in the result, ordered by their
		// translated names.
		list.add(new Country("VA", i18n.getString("countryVaticanCity")));
		list.add(new Country("VE", i18n.getString("countryVenezuela")));
		// An empty code appears on this entry too; only the name distinguishes it in the output.
		list.add(new Country("", i18n.getString("countryVietnam")));
		list.add(new Country("VI", i18n.getString("countryVirginIslands")));
		list.add(new Country("WF", i18n.getString("countryWallisAndFutunaIslands")));
		list.add(new Country("EH", i18n.getString("countryWesternSahara")));
		list.add(new Country("WS", i18n.getString("countryWesternSamoa")));
		list.add(new Country("YE", i18n.getString("countryYemen")));
		list.add(new Country("YU", i18n.getString("countryYugoslavia")));
		list.add(new Country("ZR", i18n.getString("countryZaire")));
		list.add(new Country("ZM", i18n.getString("countryZambia")));
		list.add(new Country("ZW", i18n.getString("countryZimbabwe")));

		// The whole list is sorted by display name with String.compareTo, not a locale Collator.
		// Ordering is by UTF-16 code unit, so a name beginning with 'É' (U+00C9) sorts after every
		// name beginning with 'Z' (U+005A). Collections.sort is stable, so two countries with
		// identical names keep their insertion order.
		Collections.sort(list, new CountryNameComparator());

		// Passing a zero-length array makes toArray allocate a new array of the list's size. The
		// working list goes out of scope afterwards, so the caller holds the only references to
		// these Country objects.
		return list.toArray(new Country[0]);
	}

	/**
	 * Orders countries by display name only and ignores code and provinces. It is nested and
	 * static so that it can read the private name field directly, without needing a Country
	 * instance of its own.
	 */
	private static class CountryNameComparator implements Comparator<Country>
	{
		/**
		 * The result is negative, zero or positive, as String.compareTo gives for the two names.
		 * For example, comparing "Chad" with "Chile" stops at the third character, where 'a' (97)
		 * < 'i' (105), so the result is negative and "Chad" comes first.
		 */
		public int compare(Country country1, Country country2)
		{
			// Names are never null here, because every one comes from getString, which throws on a
			// missing key. For that reason no null guard is needed on either side.
			return country1.name.compareTo(country2.name);
		}

		/**
		 * Equality is by identity only, which is the same result Object.equals would give. Two
		 * separate instances of this comparator are therefore never equal, even though they always
		 * produce the same ordering.
		 */
		public boolean equals(Object object)
		{
			return (object == this);
		}
	}
}
