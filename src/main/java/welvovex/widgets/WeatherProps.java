/*
 * Translates numeric weather condition codes into graphics property names and lists every such
 * name. weatherCodeToProp matches one code to a base name and, for night, appends "NIGHT".
 * getAllProps returns the 48 base names in the same order as the switch cases, followed by the
 * same 48 names with the "NIGHT" suffix. As a result, every non-null string weatherCodeToProp can
 * return also appears in getAllProps. The two methods share no state, so they can be called in any
 * order.
 */
package welvovex.widgets;

import java.util.ArrayList;

public class WeatherProps
{
  /**
   * Builds a new list on each call, so a caller can change the returned list without affecting
   * later calls. The order is fixed: 48 day names, then 48 night names, each night name at the
   * same offset as its day counterpart plus 48. For example, index 1 holds
   * "GFX_WEATHER_PARTCLOUDY" and index 49 holds "GFX_WEATHER_PARTCLOUDYNIGHT". The name
   * "GFX_WEATHER_MODERATERAINSHOWERS" is added twice here (and its night form twice below), so the
   * list has 96 entries but fewer distinct values.
   */
  public static ArrayList<String> getAllProps()
  {
    ArrayList<String> result = new ArrayList<String>();
    result.add("GFX_WEATHER_SUNNY");
    result.add("GFX_WEATHER_PARTCLOUDY");
    result.add("GFX_WEATHER_CLOUDY");
    result.add("GFX_WEATHER_OVERCAST");
    result.add("GFX_WEATHER_MISTY");
    result.add("GFX_WEATHER_PATCHYRAIN");
    result.add("GFX_WEATHER_PATCHYSNOW");
    result.add("GFX_WEATHER_PATCHYSLEET");
    result.add("GFX_WEATHER_PATCHYFREEZINGDRIZZLE");
    result.add("GFX_WEATHER_THUNDERYOUTBREAKS");
    result.add("GFX_WEATHER_BLOWINGSNOW");
    result.add("GFX_WEATHER_BLIZZARD");
    result.add("GFX_WEATHER_FOG");
    result.add("GFX_WEATHER_FREEZINGFOG");
    result.add("GFX_WEATHER_PATCHYLIGHTDRIZZLE");
    result.add("GFX_WEATHER_LIGHTDRIZZLE");
    result.add("GFX_WEATHER_FREEZINGDRIZZLE");
    result.add("GFX_WEATHER_HEAVYFREEZINGDRIZZLE");
    result.add("GFX_WEATHER_PATCHYLIGHTRAIN");
    result.add("GFX_WEATHER_LIGHTRAIN");
    result.add("GFX_WEATHER_MODERATERAINSHOWERS");
    result.add("GFX_WEATHER_MODERATERAIN");
    result.add("GFX_WEATHER_HEAVYRAINSHOWERS");
    result.add("GFX_WEATHER_HEAVYRAIN");
    result.add("GFX_WEATHER_LIGHTFREEZINGRAIN");
    result.add("GFX_WEATHER_MODERATEFREEZINGRAIN");
    result.add("GFX_WEATHER_LIGHTSLEET");
    result.add("GFX_WEATHER_MODERATESLEET");
    result.add("GFX_WEATHER_PATCHYLIGHTSNOW");
    result.add("GFX_WEATHER_LIGHTSNOW");
    result.add("GFX_WEATHER_PATCHYMODERATESNOW");
    result.add("GFX_WEATHER_MODERATESNOW");
    result.add("GFX_WEATHER_PATCHYHEAVYSNOW");
    result.add("GFX_WEATHER_HEAVYSNOW");
    result.add("GFX_WEATHER_HAIL");
    result.add("GFX_WEATHER_LIGHTRAINSHOWERS");
    result.add("GFX_WEATHER_MODERATERAINSHOWERS");
    result.add("GFX_WEATHER_TORRENTIALRAINSHOWERS");
    result.add("GFX_WEATHER_LIGHTSLEETSHOWERS");
    result.add("GFX_WEATHER_MODERATESLEETSHOWERS");
    result.add("GFX_WEATHER_LIGHTSNOWSHOWERS");
    result.add("GFX_WEATHER_MODERATESNOWSHOWERS");
    result.add("GFX_WEATHER_LIGHTHAILSHOWERS");
    result.add("GFX_WEATHER_MODERATEHAILSHOWERS");
    result.add("GFX_WEATHER_PATCHYLIGHTRAINTHUNDER");
    result.add("GFX_WEATHER_MODERATERAINTHUNDER");
    result.add("GFX_WEATHER_PATCHYLIGHTSNOWTHUNDER");
    result.add("GFX_WEATHER_MODERATESNOWTHUNDER");
    // From here on, each entry is the day entry 48 places earlier with "NIGHT" appended. Keep both
    // halves in step when adding or removing a condition, or lookups by name from
    // weatherCodeToProp will miss.
    result.add("GFX_WEATHER_SUNNYNIGHT");
    result.add("GFX_WEATHER_PARTCLOUDYNIGHT");
    result.add("GFX_WEATHER_CLOUDYNIGHT");
    result.add("GFX_WEATHER_OVERCASTNIGHT");
    result.add("GFX_WEATHER_MISTYNIGHT");
    result.add("GFX_WEATHER_PATCHYRAINNIGHT");
    result.add("GFX_WEATHER_PATCHYSNOWNIGHT");
    result.add("GFX_WEATHER_PATCHYSLEETNIGHT");
    result.add("GFX_WEATHER_PATCHYFREEZINGDRIZZLENIGHT");
    result.add("GFX_WEATHER_THUNDERYOUTBREAKSNIGHT");
    result.add("GFX_WEATHER_BLOWINGSNOWNIGHT");
    result.add("GFX_WEATHER_BLIZZARDNIGHT");
    result.add("GFX_WEATHER_FOGNIGHT");
    result.add("GFX_WEATHER_FREEZINGFOGNIGHT");
    result.add("GFX_WEATHER_PATCHYLIGHTDRIZZLENIGHT");
    result.add("GFX_WEATHER_LIGHTDRIZZLENIGHT");
    result.add("GFX_WEATHER_FREEZINGDRIZZLENIGHT");
    result.add("GFX_WEATHER_HEAVYFREEZINGDRIZZLENIGHT");
    result.add("GFX_WEATHER_PATCHYLIGHTRAINNIGHT");
    result.add("GFX_WEATHER_LIGHTRAINNIGHT");
    result.add("GFX_WEATHER_MODERATERAINSHOWERSNIGHT");
    result.add("GFX_WEATHER_MODERATERAINNIGHT");
    result.add("GFX_WEATHER_HEAVYRAINSHOWERSNIGHT");
    result.add("GFX_WEATHER_HEAVYRAINNIGHT");
    result.add("GFX_WEATHER_LIGHTFREEZINGRAINNIGHT");
    result.add("GFX_WEATHER_MODERATEFREEZINGRAINNIGHT");
    result.add("GFX_WEATHER_LIGHTSLEETNIGHT");
    result.add("GFX_WEATHER_MODERATESLEETNIGHT");
    result.add("GFX_WEATHER_PATCHYLIGHTSNOWNIGHT");
    result.add("GFX_WEATHER_LIGHTSNOWNIGHT");
    result.add("GFX_WEATHER_PATCHYMODERATESNOWNIGHT");
    result.add("GFX_WEATHER_MODERATESNOWNIGHT");
    result.add("GFX_WEATHER_PATCHYHEAVYSNOWNIGHT");
    result.add("GFX_WEATHER_HEAVYSNOWNIGHT");
    result.add("GFX_WEATHER_HAILNIGHT");
    result.add("GFX_WEATHER_LIGHTRAINSHOWERSNIGHT");
    result.add("GFX_WEATHER_MODERATERAINSHOWERSNIGHT");
    result.add("GFX_WEATHER_TORRENTIALRAINSHOWERSNIGHT");
    result.add("GFX_WEATHER_LIGHTSLEETSHOWERSNIGHT");
    result.add("GFX_WEATHER_MODERATESLEETSHOWERSNIGHT");
    result.add("GFX_WEATHER_LIGHTSNOWSHOWERSNIGHT");
    result.add("GFX_WEATHER_MODERATESNOWSHOWERSNIGHT");
    result.add("GFX_WEATHER_LIGHTHAILSHOWERSNIGHT");
    result.add("GFX_WEATHER_MODERATEHAILSHOWERSNIGHT");
    result.add("GFX_WEATHER_PATCHYLIGHTRAINTHUNDERNIGHT");
    result.add("GFX_WEATHER_MODERATERAINTHUNDERNIGHT");
    result.add("GFX_WEATHER_PATCHYLIGHTSNOWTHUNDERNIGHT");
    result.add("GFX_WEATHER_MODERATESNOWTHUNDERNIGHT");
    return result;
  }

  /**
   * Returns the property name for a weather code, with a "NIGHT" suffix when isNight is true. The
   * suffix is chosen first and attached only after a case matches. The result is composed as a
   * string rather than looked up in getAllProps, so a new case added here must also be added to
   * both halves of that list.
   */
  public static String weatherCodeToProp(int weatherCode, boolean isNight)
  {
    String result = null;
    // Empty by default, so day results are the bare case names.
    String extra = "";
    if (isNight)
      extra = "NIGHT";
    // Only the exact codes listed match. A code with no case, such as 0 or any negative number,
    // falls through with result still null.
    switch (weatherCode) {
    case 113:
      result = "GFX_WEATHER_SUNNY";
      break;
    case 116:
      result = "GFX_WEATHER_PARTCLOUDY";
      break;
    case 119:
      result = "GFX_WEATHER_CLOUDY";
      break;
    case 122:
      result = "GFX_WEATHER_OVERCAST";
      break;
    case 143:
      result = "GFX_WEATHER_MISTY";
      break;
    case 176:
      result = "GFX_WEATHER_PATCHYRAIN";
      break;
    case 179:
      result = "GFX_WEATHER_PATCHYSNOW";
      break;
    case 182:
      result = "GFX_WEATHER_PATCHYSLEET";
      break;
    case 185:
      result = "GFX_WEATHER_PATCHYFREEZINGDRIZZLE";
      break;
    case 200:
      result = "GFX_WEATHER_THUNDERYOUTBREAKS";
      break;
    case 227:
      result = "GFX_WEATHER_BLOWINGSNOW";
      break;
    case 230:
      result = "GFX_WEATHER_BLIZZARD";
      break;
    case 248:
      result = "GFX_WEATHER_FOG";
      break;
    case 260:
      result = "GFX_WEATHER_FREEZINGFOG";
      break;
    case 263:
      result = "GFX_WEATHER_PATCHYLIGHTDRIZZLE";
      break;
    case 266:
      result = "GFX_WEATHER_LIGHTDRIZZLE";
      break;
    case 281:
      result = "GFX_WEATHER_FREEZINGDRIZZLE";
      break;
    case 284:
      result = "GFX_WEATHER_HEAVYFREEZINGDRIZZLE";
      break;
    case 293:
      result = "GFX_WEATHER_PATCHYLIGHTRAIN";
      break;
    case 296:
      result = "GFX_WEATHER_LIGHTRAIN";
      break;
    // Codes 299 and 356 both produce "GFX_WEATHER_MODERATERAINSHOWERS", so a name cannot always be
    // mapped back to a single code.
    case 299:
      result = "GFX_WEATHER_MODERATERAINSHOWERS";
      break;
    case 302:
      result = "GFX_WEATHER_MODERATERAIN";
      break;
    case 305:
      result = "GFX_WEATHER_HEAVYRAINSHOWERS";
      break;
    case 308:
      result = "GFX_WEATHER_HEAVYRAIN";
      break;
    case 311:
      result = "GFX_WEATHER_LIGHTFREEZINGRAIN";
      break;
    case 314:
      result = "GFX_WEATHER_MODERATEFREEZINGRAIN";
      break;
    case 317:
      result = "GFX_WEATHER_LIGHTSLEET";
      break;
    case 320:
      result = "GFX_WEATHER_MODERATESLEET";
      break;
    case 323:
      result = "GFX_WEATHER_PATCHYLIGHTSNOW";
      break;
    case 326:
      result = "GFX_WEATHER_LIGHTSNOW";
      break;
    case 329:
      result = "GFX_WEATHER_PATCHYMODERATESNOW";
      break;
    case 332:
      result = "GFX_WEATHER_MODERATESNOW";
      break;
    case 335:
      result = "GFX_WEATHER_PATCHYHEAVYSNOW";
      break;
    case 338:
      result = "GFX_WEATHER_HEAVYSNOW";
      break;
    case 350:
      result = "GFX_WEATHER_HAIL";
      break;
    case 353:
      result = "GFX_WEATHER_LIGHTRAINSHOWERS";
      break;
    case 356:
      result = "GFX_WEATHER_MODERATERAINSHOWERS";
      break;
    case 359:
      result = "GFX_WEATHER_TORRENTIALRAINSHOWERS";
      break;
    case 362:
      result = "GFX_WEATHER_LIGHTSLEETSHOWERS";
      break;
    case 365:
      result = "GFX_WEATHER_MODERATESLEETSHOWERS";
      break;
    case 368:
      result = "GFX_WEATHER_LIGHTSNOWSHOWERS";
      break;
    case 371:
      result = "GFX_WEATHER_MODERATESNOWSHOWERS";
      break;
    case 374:
      result = "GFX_WEATHER_LIGHTHAILSHOWERS";
      break;
    case 377:
      result = "GFX_WEATHER_MODERATEHAILSHOWERS";
      break;
    case 386:
      result = "GFX_WEATHER_PATCHYLIGHTRAINTHUNDER";
      break;
    case 389:
      result = "GFX_WEATHER_MODERATERAINTHUNDER";
      break;
    case 392:
      result = "GFX_WEATHER_PATCHYLIGHTSNOWTHUNDER";
      break;
    case 395:
      result = "GFX_WEATHER_MODERATESNOWTHUNDER";
      break;
    }
    // Unknown codes yield null
    if (result != null)
      result += extra;
    return result;
  }
}
