/*
 * Builds one shared lookup table from two-letter country codes to international dialing codes. The
 * first call to getInstance constructs the object, whose constructor runs populate to fill a
 * HashMap with one CountryCode entry per key; every later call returns that same object. Callers
 * then read entries through getCountryCodes, which hands out the map itself, so the table is
 * filled once and shared by every user of the class.
 */
package com.elveria.app.util;

import java.util.HashMap;

/**
 * Kept as a lazily created singleton: the private constructor stops outside code from making a
 * second table, so getInstance is the only way to reach one.
 */
public class CountryCodes {
    /**
     * Null until the first getInstance call; after that it holds the one instance for as long as
     * the class stays loaded.
     */
    private static CountryCodes instance;
    /**
     * In every put below, the key equals the entry's code field, so an entry's code always matches
     * the key that finds it.
     */
    private HashMap<String, CountryCode> countryCodes;

    /**
     * Plain holder that pairs a two-letter code with its dialing code; the fields are public and
     * not final, so a caller holding an entry can change it, and every other reader of the shared
     * map sees the change.
     */
    public static class CountryCode {
        /**
         * Repeats the map key, so an entry taken from values() still says which country it belongs
         * to.
         */
        public String code;
        /**
         * Held as an int, so it carries no plus sign and no leading zeros; a caller formatting
         * something like +44 must add the plus itself. Values in this table run from 1 to 998, one
         * to three digits, and several countries share one value, so it cannot serve as a unique
         * key.
         */
        public int dialingCode;

        public CountryCode(String code, int dialingCode) {
            this.code = code;
            this.dialingCode = dialingCode;
        }
    }

    /**
     * Creates the instance on the first call and returns the stored one afterwards, so populate
     * runs only once per loaded class.
     */
    public static CountryCodes getInstance() {
        if (instance == null)
            instance = new CountryCodes();
        return instance;
    }

    /**
     * Filling the map here means the table is complete before getInstance ever returns the object.
     */
    private CountryCodes() {
        populate();
    }

    /**
     * Runs only from the constructor; a second call would assign a new map, leaving anyone who
     * already took the old map from getCountryCodes with a separate, stale table.
     */
    private void populate() {
        // HashMap keeps neither insertion nor alphabetical order, so anything that lists countries
        // from this map must sort them itself.
        countryCodes = new HashMap<>();
        // Lookups are exact and case-sensitive: get("AF") returns this entry, while get("af") or
        // any code not put here returns null, which callers must handle.
        countryCodes.put("AF", new CountryCode("AF", 93));
        countryCodes.put("AL", new CountryCode("AL", 355));
        countryCodes.put("DZ", new CountryCode("DZ", 213));
        countryCodes.put("AD", new CountryCode("AD", 376));
        countryCodes.put("AO", new CountryCode("AO", 244));
        countryCodes.put("AQ", new CountryCode("AQ", 672));
        countryCodes.put("AR", new CountryCode("AR", 54));
        countryCodes.put("AM", new CountryCode("AM", 374));
        countryCodes.put("AW", new CountryCode("AW", 297));
        countryCodes.put("AU", new CountryCode("AU", 61));
        countryCodes.put("AT", new CountryCode("AT", 43));
        countryCodes.put("AZ", new CountryCode("AZ", 994));
        countryCodes.put("BH", new CountryCode("BH", 973));
        countryCodes.put("BD", new CountryCode("BD", 880));
        countryCodes.put("BY", new CountryCode("BY", 375));
        countryCodes.put("BE", new CountryCode("BE", 32));
        countryCodes.put("BZ", new CountryCode("BZ", 501));
        countryCodes.put("BJ", new CountryCode("BJ", 229));
        countryCodes.put("BT", new CountryCode("BT", 975));
        countryCodes.put("BO", new CountryCode("BO", 591));
        countryCodes.put("BA", new CountryCode("BA", 387));
        countryCodes.put("BW", new CountryCode("BW", 267));
        countryCodes.put("BR", new CountryCode("BR", 55));
        countryCodes.put("IO", new CountryCode("IO", 246));
        countryCodes.put("BN", new CountryCode("BN", 673));
        countryCodes.put("BG", new CountryCode("BG", 359));
        countryCodes.put("BF", new CountryCode("BF", 226));
        countryCodes.put("BI", new CountryCode("BI", 257));
        countryCodes.put("KH", new CountryCode("KH", 855));
        countryCodes.put("CM", new CountryCode("CM", 237));
        // CA and US both carry dialing code 1, so going from a dialing code back to a country, for
        // example when reading a number that starts with 1, matches more than one entry and needs
        // a rule to pick one.
        countryCodes.put("CA", new CountryCode("CA", 1));
        countryCodes.put("CV", new CountryCode("CV", 238));
        countryCodes.put("CF", new CountryCode("CF", 236));
        countryCodes.put("TD", new CountryCode("TD", 235));
        countryCodes.put("CL", new CountryCode("CL", 56));
        countryCodes.put("CN", new CountryCode("CN", 86));
        // CX, CC and AU all map to 61; in the same way PN and NZ share 64, RE and YT share 262,
        // and BL and MF share 590.
        countryCodes.put("CX", new CountryCode("CX", 61));
        countryCodes.put("CC", new CountryCode("CC", 61));
        countryCodes.put("CO", new CountryCode("CO", 57));
        countryCodes.put("KM", new CountryCode("KM", 269));
        countryCodes.put("CK", new CountryCode("CK", 682));
        countryCodes.put("CR", new CountryCode("CR", 506));
        countryCodes.put("HR", new CountryCode("HR", 385));
        countryCodes.put("CU", new CountryCode("CU", 53));
        // CW shares 599 with AN further down.
        countryCodes.put("CW", new CountryCode("CW", 599));
        countryCodes.put("CY", new CountryCode("CY", 357));
        countryCodes.put("CZ", new CountryCode("CZ", 420));
        countryCodes.put("CD", new CountryCode("CD", 243));
        countryCodes.put("DK", new CountryCode("DK", 45));
        countryCodes.put("DJ", new CountryCode("DJ", 253));
        countryCodes.put("TL", new CountryCode("TL", 670));
        countryCodes.put("EC", new CountryCode("EC", 593));
        countryCodes.put("EG", new CountryCode("EG", 20));
        countryCodes.put("SV", new CountryCode("SV", 503));
        countryCodes.put("GQ", new CountryCode("GQ", 240));
        countryCodes.put("ER", new CountryCode("ER", 291));
        countryCodes.put("EE", new CountryCode("EE", 372));
        countryCodes.put("ET", new CountryCode("ET", 251));
        countryCodes.put("FK", new CountryCode("FK", 500));
        countryCodes.put("FO", new CountryCode("FO", 298));
        countryCodes.put("FJ", new CountryCode("FJ", 679));
        countryCodes.put("FI", new CountryCode("FI", 358));
        countryCodes.put("FR", new CountryCode("FR", 33));
        countryCodes.put("PF", new CountryCode("PF", 689));
        countryCodes.put("GA", new CountryCode("GA", 241));
        countryCodes.put("GM", new CountryCode("GM", 220));
        countryCodes.put("GE", new CountryCode("GE", 995));
        countryCodes.put("DE", new CountryCode("DE", 49));
        countryCodes.put("GH", new CountryCode("GH", 233));
        countryCodes.put("GI", new CountryCode("GI", 350));
        countryCodes.put("GR", new CountryCode("GR", 30));
        countryCodes.put("GL", new CountryCode("GL", 299));
        countryCodes.put("GT", new CountryCode("GT", 502));
        countryCodes.put("GN", new CountryCode("GN", 224));
        countryCodes.put("GW", new CountryCode("GW", 245));
        countryCodes.put("GY", new CountryCode("GY", 592));
        countryCodes.put("HT", new CountryCode("HT", 509));
        countryCodes.put("HN", new CountryCode("HN", 504));
        countryCodes.put("HK", new CountryCode("HK", 852));
        countryCodes.put("HU", new CountryCode("HU", 36));
        countryCodes.put("IS", new CountryCode("IS", 354));
        countryCodes.put("IN", new CountryCode("IN", 91));
        countryCodes.put("ID", new CountryCode("ID", 62));
        countryCodes.put("IR", new CountryCode("IR", 98));
        countryCodes.put("IQ", new CountryCode("IQ", 964));
        countryCodes.put("IE", new CountryCode("IE", 353));
        countryCodes.put("IL", new CountryCode("IL", 972));
        countryCodes.put("IT", new CountryCode("IT", 39));
        countryCodes.put("CI", new CountryCode("CI", 225));
        countryCodes.put("JP", new CountryCode("JP", 81));
        countryCodes.put("JO", new CountryCode("JO", 962));
        // KZ and RU both use the single-digit code 7.
        countryCodes.put("KZ", new CountryCode("KZ", 7));
        countryCodes.put("KE", new CountryCode("KE", 254));
        countryCodes.put("KI", new CountryCode("KI", 686));
        countryCodes.put("XK", new CountryCode("XK", 383));
        countryCodes.put("KW", new CountryCode("KW", 965));
        countryCodes.put("KG", new CountryCode("KG", 996));
        countryCodes.put("LA", new CountryCode("LA", 856));
        countryCodes.put("LV", new CountryCode("LV", 371));
        countryCodes.put("LB", new CountryCode("LB", 961));
        countryCodes.put("LS", new CountryCode("LS", 266));
        countryCodes.put("LR", new CountryCode("LR", 231));
        countryCodes.put("LY", new CountryCode("LY", 218));
        countryCodes.put("LI", new CountryCode("LI", 423));
        countryCodes.put("LT", new CountryCode("LT", 370));
        countryCodes.put("LU", new CountryCode("LU", 352));
        countryCodes.put("MO", new CountryCode("MO", 853));
        countryCodes.put("MK", new CountryCode("MK", 389));
        countryCodes.put("MG", new CountryCode("MG", 261));
        countryCodes.put("MW", new CountryCode("MW", 265));
        countryCodes.put("MY", new CountryCode("MY", 60));
        countryCodes.put("MV", new CountryCode("MV", 960));
        countryCodes.put("ML", new CountryCode("ML", 223));
        countryCodes.put("MT", new CountryCode("MT", 356));
        countryCodes.put("MH", new CountryCode("MH", 692));
        countryCodes.put("MR", new CountryCode("MR", 222));
        countryCodes.put("MU", new CountryCode("MU", 230));
        countryCodes.put("YT", new CountryCode("YT", 262));
        countryCodes.put("MX", new CountryCode("MX", 52));
        countryCodes.put("FM", new CountryCode("FM", 691));
        countryCodes.put("MD", new CountryCode("MD", 373));
        countryCodes.put("MC", new CountryCode("MC", 377));
        countryCodes.put("MN", new CountryCode("MN", 976));
        countryCodes.put("ME", new CountryCode("ME", 382));
        countryCodes.put("MA", new CountryCode("MA", 212));
        countryCodes.put("MZ", new CountryCode("MZ", 258));
        countryCodes.put("MM", new CountryCode("MM", 95));
        countryCodes.put("NA", new CountryCode("NA", 264));
        countryCodes.put("NR", new CountryCode("NR", 674));
        countryCodes.put("NP", new CountryCode("NP", 977));
        countryCodes.put("NL", new CountryCode("NL", 31));
        countryCodes.put("AN", new CountryCode("AN", 599));
        countryCodes.put("NC", new CountryCode("NC", 687));
        countryCodes.put("NZ", new CountryCode("NZ", 64));
        countryCodes.put("NI", new CountryCode("NI", 505));
        countryCodes.put("NE", new CountryCode("NE", 227));
        countryCodes.put("NG", new CountryCode("NG", 234));
        countryCodes.put("NU", new CountryCode("NU", 683));
        countryCodes.put("KP", new CountryCode("KP", 850));
        countryCodes.put("NO", new CountryCode("NO", 47));
        countryCodes.put("OM", new CountryCode("OM", 968));
        countryCodes.put("PK", new CountryCode("PK", 92));
        countryCodes.put("PW", new CountryCode("PW", 680));
        countryCodes.put("PS", new CountryCode("PS", 970));
        countryCodes.put("PA", new CountryCode("PA", 507));
        countryCodes.put("PG", new CountryCode("PG", 675));
        countryCodes.put("PY", new CountryCode("PY", 595));
        countryCodes.put("PE", new CountryCode("PE", 51));
        countryCodes.put("PH", new CountryCode("PH", 63));
        countryCodes.put("PN", new CountryCode("PN", 64));
        countryCodes.put("PL", new CountryCode("PL", 48));
        countryCodes.put("PT", new CountryCode("PT", 351));
        countryCodes.put("QA", new CountryCode("QA", 974));
        countryCodes.put("CG", new CountryCode("CG", 242));
        countryCodes.put("RE", new CountryCode("RE", 262));
        countryCodes.put("RO", new CountryCode("RO", 40));
        countryCodes.put("RU", new CountryCode("RU", 7));
        countryCodes.put("RW", new CountryCode("RW", 250));
        countryCodes.put("BL", new CountryCode("BL", 590));
        countryCodes.put("SH", new CountryCode("SH", 290));
        countryCodes.put("MF", new CountryCode("MF", 590));
        countryCodes.put("PM", new CountryCode("PM", 508));
        countryCodes.put("WS", new CountryCode("WS", 685));
        countryCodes.put("SM", new CountryCode("SM", 378));
        countryCodes.put("ST", new CountryCode("ST", 239));
        countryCodes.put("SA", new CountryCode("SA", 966));
        countryCodes.put("SN", new CountryCode("SN", 221));
        countryCodes.put("RS", new CountryCode("RS", 381));
        countryCodes.put("SC", new CountryCode("SC", 248));
        countryCodes.put("SL", new CountryCode("SL", 232));
        countryCodes.put("SG", new CountryCode("SG", 65));
        countryCodes.put("SK", new CountryCode("SK", 421));
        countryCodes.put("SI", new CountryCode("SI", 386));
        countryCodes.put("SB", new CountryCode("SB", 677));
        countryCodes.put("SO", new CountryCode("SO", 252));
        countryCodes.put("ZA", new CountryCode("ZA", 27));
        countryCodes.put("KR", new CountryCode("KR", 82));
        countryCodes.put("SS", new CountryCode("SS", 211));
        countryCodes.put("ES", new CountryCode("ES", 34));
        countryCodes.put("LK", new CountryCode("LK", 94));
        countryCodes.put("SD", new CountryCode("SD", 249));
        countryCodes.put("SR", new CountryCode("SR", 597));
        // SJ shares 47 with NO, and EH below shares 212 with MA.
        countryCodes.put("SJ", new CountryCode("SJ", 47));
        countryCodes.put("SZ", new CountryCode("SZ", 268));
        countryCodes.put("SE", new CountryCode("SE", 46));
        countryCodes.put("CH", new CountryCode("CH", 41));
        countryCodes.put("SY", new CountryCode("SY", 963));
        countryCodes.put("TW", new CountryCode("TW", 886));
        countryCodes.put("TJ", new CountryCode("TJ", 992));
        countryCodes.put("TZ", new CountryCode("TZ", 255));
        countryCodes.put("TH", new CountryCode("TH", 66));
        countryCodes.put("TG", new CountryCode("TG", 228));
        countryCodes.put("TK", new CountryCode("TK", 690));
        countryCodes.put("TO", new CountryCode("TO", 676));
        countryCodes.put("TN", new CountryCode("TN", 216));
        countryCodes.put("TR", new CountryCode("TR", 90));
        countryCodes.put("TM", new CountryCode("TM", 993));
        countryCodes.put("TV", new CountryCode("TV", 688));
        countryCodes.put("UG", new CountryCode("UG", 256));
        countryCodes.put("UA", new CountryCode("UA", 380));
        countryCodes.put("AE", new CountryCode("AE", 971));
        countryCodes.put("GB", new CountryCode("GB", 44));
        countryCodes.put("US", new CountryCode("US", 1));
        countryCodes.put("UY", new CountryCode("UY", 598));
        countryCodes.put("UZ", new CountryCode("UZ", 998));
        countryCodes.put("VU", new CountryCode("VU", 678));
        countryCodes.put("VA", new CountryCode("VA", 379));
        countryCodes.put("VE", new CountryCode("VE", 58));
        countryCodes.put("VN", new CountryCode("VN", 84));
        countryCodes.put("WF", new CountryCode("WF", 681));
        countryCodes.put("EH", new CountryCode("EH", 212));
        countryCodes.put("YE", new CountryCode("YE", 967));
        countryCodes.put("ZM", new CountryCode("ZM", 260));
        // Adding a country means one more put in this method; reusing an existing key would
        // quietly replace the earlier entry, because HashMap.put overwrites the old value.
        countryCodes.put("ZW", new CountryCode("ZW", 263));
    }

    /**
     * Returns the live map that populate filled, not a copy, so a put or remove by one caller
     * changes the table that every later caller sees.
     */
    public HashMap<String, CountryCode> getCountryCodes() {
        return countryCodes;
    }
}
