/*
 * Static helpers used across the app: they set the app locale from the stored language code,
 * format times, dates and numbers in that locale, parse localized numbers back to plain form,
 * quote CSV fields, save text to a folder on external storage and work out reminder times. They
 * also hold the app's constants for request codes, calendar cell kinds, priorities, reminder
 * options and task states. The formatting helpers take their locale from the resources
 * configuration, which setLanguage rewrites, so their output follows the language last applied
 * through setLanguage.
 */
package com.dranerel.android.businesscalendar.trail;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

	public final static String PREF_CALL = "pref_call";
	public final static int PREF_REQUEST = 1892;
	public final static int PREF_RESPONSE = 1893;
	public final static String PREF_RETURN = "pref_return";
    public final static String EVENT_ID = "event_id";

	/**
	 * Only hour and minute are set, so the date part is today and is not printed. With the
	 * 24-hour time format (setting value 2) 14 and 5 give "14:05"; otherwise output is 12-hour
	 * with the AM/PM marker in the app locale, "02:05 PM" in English.
	 */
	public static String buildTimeString(Context context ,int hour, int minute) {
		// Calendar.getInstance starts from the current moment, so only the hour and minute are
		// changed before formatting.
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);

		SimpleDateFormat sdf = new SimpleDateFormat(Preferences.getTimeFormat(context) == 2 ? "HH:mm" : "hh:mm a", getAppLocale(context));

		return sdf.format(time.getTime());
	}

	public static String getMonthAsString(int i, Context context) {
		Resources r = context.getResources();
		String[] sArray = r.getStringArray(R.array.list_month);
		// i indexes the resource array directly, so it must be within the array's length or an
		// exception is thrown.
		return sArray[i];
	}

	public static String getMonthShortName(int i, Context context) {
		Resources r = context.getResources();
		// French names keep four letters and all other languages keep three; for example, a name
		// such as "September" becomes "Sep".
		int maxLength = 3;
		if (Preferences.getLanguageCode(context).equalsIgnoreCase("fr")) {
			maxLength = 4;
		}
		String stripName = getMonthAsString(i, context);
		String month = stripName;
		// A name shorter than the limit is returned whole.
		if (stripName.length() >= maxLength) {
			month = stripName.substring(0, maxLength);
		}

		return month;
	}

    public static boolean getIsVietnameseLang(Context context) {
        String lang_code = Preferences.getLanguageCode(context);
        if (lang_code.equalsIgnoreCase("vi")) {
            return true;
        }
        return false;
    }

	public static boolean getIsEnglishLang(Context context) {
		String lang_code = Preferences.getLanguageCode(context);
		if (lang_code.equalsIgnoreCase("en")) {
			return true;
		}
		return false;
	}
	public static final String LANG_CODE = "lang_code";
	public static final String LANG_NAME = "lang_name";

	/**
	 * Applies the stored language code as the process default locale and to this context's
	 * resources, and also returns a context built from the same configuration.
	 */
	public static Context setLanguage(Context context) {
		String lang_code = Preferences.getLanguageCode(context);

		// Stored "id" becomes "in" below API level VANILLA_ICE_CREAM and "in" becomes "id" from
		// that level on, so either stored form gives the code chosen for the running release.
		if (lang_code.equalsIgnoreCase("id") && (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM)) {
			lang_code = "in";
		} else if (lang_code.equalsIgnoreCase("in") && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)) {
			lang_code = "id";
		}

		Locale locale = new Locale(lang_code);
		// Locale.setDefault changes the default for the whole process, which affects any later
		// formatting that uses the default locale.
		Locale.setDefault(locale);

		// Works on a copy, so the live configuration changes only through updateConfiguration
		// below.
		Configuration config = new Configuration(context.getResources().getConfiguration());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Updates the config with only the locale in the LocaleList.
			config.setLocale(locale);

			LocaleList localeList = ApiModelHelper.createLocaleList(new Locale[]{locale});
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);

        } else {
			config.locale = locale;
		}
		// The layout direction follows the locale, so a right-to-left language mirrors the
		// layouts.
		config.setLayoutDirection(locale);

		// Updates the configuration and creates a new config context.
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

		// The resources were already updated in place above; callers that need a separate context
		// can use this return value.
		return context.createConfigurationContext(config);
	}

	public static String getFormattedDate(Context context, int day, int month, int year) {
		// Numbers are formatted without grouping, so a year such as 2030 prints as "2030" and not
		// "2,030".
		return Utils.getMonthShortName(month, context) + " " + englishToLocalizedNumber(context, day) + " " + englishToLocalizedNumber(context, year);
	}

	/**
	 * A CSV field: a missing value is empty, and one holding a comma, quote or line break is
	 * quoted, with its quotes doubled.
	 */
	public static String csvField(String text) {
		if (text == null)
			return "";
		// For example, say "hi", ok becomes "say ""hi"", ok" wrapped in quotes.
		if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r"))
			return "\"" + text.replace("\"", "\"\"") + "\"";
		return text;
	}

	/**
	 * Writes body to a file named after filename, in a folder named after the app at the root of
	 * external storage, and reports the result in toasts.
	 */
	public static void SaveToFile(Context context, Resources resources, String filename, String body) {
		final Boolean externalStorageAvailable = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!externalStorageAvailable) {
			Toast.makeText(context, R.string.no_sdcard_detected, Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			Toast.makeText(context, R.string.config_save_progress_text, Toast.LENGTH_SHORT).show();

			final String folderName = context.getResources().getString(R.string.app_name);

			final String folderFullPath = Environment.getExternalStorageDirectory().getPath() + File.separator
					+ folderName + File.separator;

			final File folder = new File(folderFullPath);

			if (!folder.exists()) {
				// mkdir creates only this last directory level.
				folder.mkdir();
			}

			final String bodyModified = body.replace("\n", "\r\n");

            // remove invalid characters and trim the title
            filename = filename
                    .trim()
                    .replace(" ", "_")
                    .replace("\\", "_")
                    .replace("/", "_")
                    .replace(":", "_")
                    .replace("*", "_")
                    .replace("?", "_")
                    .replace("\"", "_")
                    .replace("'", "_")
                    .replace("<", "_")
                    .replace(">", "_")
					.replace("|","_");

			// After cleaning, a name such as "My plan: A/B" becomes "My_plan__A_B".
			final File myFile = new File(folderFullPath + filename);
			if (!myFile.exists()) {
				myFile.createNewFile();
			}

			// The file is opened without append, so an existing file of the same name is
			// overwritten. The writer uses the platform default charset; both close, also when
			// writing fails.
			try (FileOutputStream fOut = new FileOutputStream(myFile);
					OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut)) {
				myOutWriter.append(bodyModified);
			}

			// The success toast shows the file's absolute path.
			Toast.makeText(context, resources.getString(R.string.budget_details_amount_saved) + myFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		} catch (final Exception e) {
			// Any failure while writing is shown to the user through the exception message.
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			System.err.println(e.getStackTrace());
		}
	}

	public static final int CALENDAR_PREVIOUS_MONTH_DAY = 1;
	public static final int CALENDAR_PRESENT_MONTH_DAY = 2;
	public static final int CALENDAR_TODAY = 3;
	public static final int CALENDAR_NEXT_MONTH_DAY = 4;

    /**
     * Formats with at most two fraction digits and no grouping in the app locale; for example,
     * 1234.567 gives "1234.57" in English and "1234,57" in German. If formatting fails, the plain
     * Java string is returned.
     */
    public static String englishToLocalizedNumber(Context context, double inputNumber) {
        try {
            NumberFormat nf = NumberFormat.getInstance(getAppLocale(context));
            nf.setMaximumFractionDigits(2);
            nf.setGroupingUsed(false);

            return nf.format(inputNumber);
        } catch (Exception e) {
            return String.valueOf(inputNumber);
        }
    }

    /**
     * Parses with the app locale's symbols and reformats with US symbols and at most three
     * fraction digits; for example, German "1.234,5" gives "1234.5". Null, blank or unparseable
     * input gives "0".
     */
    public static String localizedToEnglishNumber(Context context, String input) {
        String num = "0";
        try {
            if (input != null && !input.trim().isEmpty()) {
                DecimalFormatSymbols localSymbols = new DecimalFormatSymbols(getAppLocale(context));
                DecimalFormat localFormat = new DecimalFormat();
                localFormat.setDecimalFormatSymbols(localSymbols);
                localFormat.setParseIntegerOnly(false);
                Object localNumber = localFormat.parse(input.trim());

                DecimalFormatSymbols usSymbols = new DecimalFormatSymbols(Locale.US);
                DecimalFormat usNumber = new DecimalFormat("##0.###", usSymbols);
                usNumber.setGroupingUsed(false);

                return usNumber.format(localNumber);
            } else {
                return num;
            }
        } catch (Exception e) {
            return num;
        }
    }

    /**
     * From API level N this returns the first locale in the list, which setLanguage makes the only
     * one.
     */
    public static Locale getAppLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

	// Priority levels
	public static final int PRIORITY_LEVEL_LOW = 1;
	public static final int PRIORITY_LEVEL_NORMAL = 2;
	public static final int PRIORITY_LEVEL_HIGH = 3;

	/**
	 * Expected REMINDER Constraint
	 */
	public static final int REMINDER_BEFORE_NO_REMINDER = 0;
	public static final int REMINDER_BEFORE_SAME_DAY = 1;
	public static final int REMINDER_BEFORE_ONE_DAY = 2;
	public static final int REMINDER_BEFORE_TWO_DAYS = 3;
	public static final int REMINDER_BEFORE_THREE_DAYS = 4;
	public static final int REMINDER_BEFORE_FOUR_DAYS = 5;
	public static final int REMINDER_BEFORE_FIVE_DAYS= 6;


	/**
	 * Subtracts whole days from the time in milliseconds; for example, REMINDER_BEFORE_TWO_DAYS
	 * subtracts 172,800,000 ms. REMINDER_BEFORE_SAME_DAY, REMINDER_BEFORE_NO_REMINDER and any
	 * unknown option all return desiredDate unchanged.
	 */
	public static long calculateReminderDate(int reminderOption, long desiredDate) {
		long timeDifference = 0;
		switch (reminderOption) {
			case REMINDER_BEFORE_SAME_DAY:
				timeDifference = 0;
				break;
			case REMINDER_BEFORE_ONE_DAY:
				timeDifference = DateUtils.DAY_IN_MILLIS;
				break;
			case REMINDER_BEFORE_TWO_DAYS:
				timeDifference = 2 * DateUtils.DAY_IN_MILLIS;
				break;
			case REMINDER_BEFORE_THREE_DAYS:
				timeDifference = 3 * DateUtils.DAY_IN_MILLIS;
				break;
			case REMINDER_BEFORE_FOUR_DAYS:
				timeDifference = 4 * DateUtils.DAY_IN_MILLIS;
				break;
			case REMINDER_BEFORE_FIVE_DAYS:
				timeDifference = 5 * DateUtils.DAY_IN_MILLIS;
				break;
			case REMINDER_BEFORE_NO_REMINDER:
				timeDifference = 0;
				break;
			default:
				return desiredDate;
		}
		return (desiredDate - timeDifference);
	}

	/**
	 * REMIND ME status for reminder
	 */
	public static final int REMIND_NO = 0;
	public static final int REMIND_YES = 1;
	/**
	 * Task states start at 1, while the reminder flags above start at 0.
	 */
	public static final int TASK_STATE_NOT_STARTED = 1;
	public static final int TASK_STATE_STARTED = 2;
	public static final int TASK_STATE_WAITING = 3;
	public static final int TASK_STATE_COMPLETED = 4;

	/**
	 * Key strings shared between the app's classes.
	 */
	public final static String DATE = "date";
	public final static String WHERE = "where";
	public final static String TITLE = "title";
}
