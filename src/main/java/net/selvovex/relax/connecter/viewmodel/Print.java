/*
 * Maps each two-letter ISO country code to its upper-cased three-letter ISO code, serializes the
 * map to JSON with Gson and writes it to the verbose log.
 */
package net.selvovex.relax.connecter.viewmodel;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;

import net.selvovex.relax.connecter.view.utils.RLogger;

public class Print {

  public static void initCountryCodeMapping() {
    String[] isoCountries = Locale.getISOCountries();
    HashMap<String, String> country = new HashMap<>(isoCountries.length);
    for (String countrycode : isoCountries) {
      // An empty language leaves only the country, which is all getISO3Country needs here.
      Locale locale = new Locale("", countrycode);
      String code = locale.getCountry();
      String name = locale.getISO3Country().toUpperCase();
      country.put(code, name);
    }
    String json = new Gson().toJson(country);
    RLogger.v("isocodes:", json);
  }

}
