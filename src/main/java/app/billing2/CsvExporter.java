/*
 * Builds CSV text for three kinds of recorded data: noise samples, time intervals and per-session
 * summaries. Each method writes a header row, then one CRLF-terminated row per input item into a
 * StringBuilder, and returns the whole string. The shared static formatters turn epoch
 * milliseconds into date and clock text, and both number formatters round values to whole numbers.
 * The sample and session exports choose the column delimiter from the default locale's decimal
 * separator, while the interval export always uses semicolons. For each summary, the session
 * export also fetches segments and a level series from StatisticsStore and computes level
 * statistics from them.
 */
package app.billing2;

import android.content.Context;

import syvaro.EventSummary;
import syvaro.SyvaRoService2;
import syvaro.NoiseSample;
import syvaro.NoiseStatistics;
import syvaro.Segment;
import app.chart.DataSeries;
import store.StatisticsStore;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public abstract class CsvExporter {
    /**
     * Pattern "0" prints no fraction digits, so sample levels are rounded to whole numbers: 63.4
     * becomes "63".
     */
    private static final DecimalFormat integerFormat = new DecimalFormat("0");
    /**
     * These date, timestamp and time-of-day formatters are shared by every export and format in
     * the default time zone captured when they are constructed.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Uses the same whole-number pattern for every session statistic; DecimalFormat's default
     * half-even rounding turns 12.5 into "12" and 13.5 into "14".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("0");

    public static String toSampleCsv(Context context, DataSeries dataSeries) {
        StringBuilder builder = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        // Reads the separator from the default locale, so the same series exports with ',' under
        // an English locale and with ';' under a German one.
        char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        // Use a semicolon when the comma is already the decimal separator
        char delimiter = decimalSeparator == ',' ? ';' : ',';

        String header = "date" + delimiter +
                "time" + delimiter +
                "noise_level";
        builder.append(header);
        builder.append("\r\n");

        // Each row holds one sample: its timestamp split into a date column and a time column,
        // plus its level rounded by integerFormat.
        long size = dataSeries.size();
        for (int i = 0; i < size; i++) {
            NoiseSample sample = dataSeries.get(i);
            calendar.setTimeInMillis(sample.getTimeMillis());
            String dateText = dateFormat.format(calendar.getTimeInMillis());
            String timeText = timeFormat.format(calendar.getTimeInMillis());
            String levelText = integerFormat.format(sample.getLevel());
            String line = dateText + delimiter + timeText + delimiter + levelText;
            builder.append(line);
            builder.append("\r\n");
        }

        return builder.toString();
    }

    public static String toIntervalCsv(Context context, Segment[] segments) {
        StringBuilder builder = new StringBuilder();
        Calendar calendar = Calendar.getInstance();

        // Semicolons are hardcoded in the header and in every row, whatever the locale's decimal
        // separator.
        String header = "date;time_start;time_stop";
        builder.append(header);
        builder.append("\r\n");
        for (Segment segment : segments) {
            // Start and stop indices are read as epoch milliseconds, and only the start supplies
            // the date. An interval from 23:50 to 00:10 the next day is written as the start date
            // with times 23:50:00 and 00:10:00.
            long startMillis = segment.getStartIndex();
            long stopMillis = segment.getStopIndex();
            calendar.setTimeInMillis(startMillis);
            String dateText = dateFormat.format(calendar.getTimeInMillis());
            String startTimeText = timeFormat.format(calendar.getTimeInMillis());
            calendar.setTimeInMillis(stopMillis);
            String stopTimeText = timeFormat.format(calendar.getTimeInMillis());
            String line = dateText + ";" + startTimeText + ";" + stopTimeText;
            builder.append(line);
            builder.append("\r\n");
        }

        return builder.toString();
    }

    public static String toSessionCsv(Context context, SyvaRoService2 recordingService, StatisticsStore statisticsStorage) {
        // Each summary from the service is a candidate row, subject to the duration filter below.
        EventSummary[] summaries = recordingService.getStatsArray();
        StringBuilder builder = new StringBuilder();
        Calendar calendar = Calendar.getInstance();

        char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        // Use a semicolon when the comma is already the decimal separator
        char delimiter = decimalSeparator == ',' ? ';' : ',';

        String header = "date_start" + delimiter +
                "time_start" + delimiter +
                "time_stop" + delimiter +
                "duration" + delimiter +
                "snoring" + delimiter +
                "snoring_ratio" + delimiter +
                "min_dB" + delimiter +
                "max_db_snoring" + delimiter +
                "average_db_snoring" + delimiter +
                "max_db_average_10_percent" + delimiter +
                "tags" + delimiter +
                "battery_start" + delimiter +
                "battery_stop" + delimiter +
                "filesize_mb";
        builder.append(header);
        builder.append("\r\n");

        NumberFormat numberFormat = decimalFormat;

        // This is 7,200,000 ms; the int product fits before it widens to long.
        long twoHours = 60 * 60 * 1000 * 2; // 2 hours

        for (EventSummary summary : summaries) {
            calendar.setTimeInMillis(summary.getStartMillis());
            String dateStartText = dateFormat.format(calendar.getTimeInMillis());
            String timeStartText = timeFormat.format(calendar.getTimeInMillis());

            calendar.setTimeInMillis(summary.getStopMillis());
            String timeStopText = timeFormat.format(calendar.getTimeInMillis());

            // Stop minus start in milliseconds. A session from 22:00 to 06:30 gives 30,600,000 and
            // passes the filter; one of exactly two hours is skipped, because the test is strictly
            // greater.
            long duration = summary.getStopMillis() - summary.getStartMillis();

            // Only sessions longer than two hours are exported
            if (duration > twoHours) {
                String snoringText = TimeUtils.formatSignedDuration(summary.getRingIndex());
                String durationText = TimeUtils.formatSignedDuration(duration);
                String snoringRatioText;
                if (duration > twoHours) {
                    // Computes the ring index as a percentage of duration in float arithmetic:
                    // 7,200,000 over 28,800,000 gives 25, written "25%".
                    double snoringRatio = (float) summary.getRingIndex() * 100f / duration;
                    snoringRatioText = numberFormat.format(snoringRatio) + "%";
                } else {
                    snoringRatioText = context.getString(StringIds2.snoringRatioUnavailable);
                }

                String patternsText = TextUtils2.joinTags(recordingService.getNoiseSamples(summary));
                // Wrapping the joined tags in quotes keeps any delimiters inside them from
                // splitting the field into extra columns.
                patternsText = "\"" + patternsText + "\"";

                // Segments and the max-level series are both fetched by the summary's event id;
                // the four level statistics below are derived from them and rounded to whole
                // numbers.
                List<Segment> segments = statisticsStorage.getRecords(summary.getEventId());
                DataSeries dataSeries = statisticsStorage.getMaxDiagram(summary.getEventId());
                double minLevel = NoiseStatistics.minimumLevel(dataSeries);
                double snoringSound = NoiseStatistics.rootMeanSquareOfSegments(dataSeries, segments);
                double soundPeak = NoiseStatistics.peakOverSegments(dataSeries, segments);
                double mediumStrongLevel = NoiseStatistics.topDecileRms(dataSeries);
                String minLevelText = numberFormat.format(minLevel);
                String snoringSoundText = numberFormat.format(snoringSound);
                String soundPeakText = numberFormat.format(soundPeak);
                String mediumStrongLevelText = numberFormat.format(mediumStrongLevel);

                // The battery start and stop columns come from getDurationMillis and
                // getWindowSize, each rounded and given a "%" suffix.
                double batteryLevel = summary.getDurationMillis();
                double batteryLevelEnd = summary.getWindowSize();
                // File size in MB is looked up from the path held in the summary's note.
                double fileLengthMb = FileUtils.getFileSizeMbByPath(summary.getNote());
                String batteryStartText = numberFormat.format(batteryLevel) + "%";
                String batteryStopText = numberFormat.format(batteryLevelEnd) + "%";
                String lengthText = numberFormat.format(fileLengthMb);

                // Column order must match the header: the peak goes under max_db_snoring and the
                // RMS under average_db_snoring, the reverse of the order in which they are
                // computed.
                String line = dateStartText + delimiter +
                        timeStartText + delimiter +
                        timeStopText + delimiter +
                        durationText + delimiter +
                        snoringText + delimiter +
                        snoringRatioText + delimiter +
                        minLevelText + delimiter +
                        soundPeakText + delimiter +
                        snoringSoundText + delimiter +
                        mediumStrongLevelText + delimiter +
                        patternsText + delimiter +
                        batteryStartText + delimiter +
                        batteryStopText + delimiter +
                        lengthText;
                builder.append(line);
                builder.append("\r\n");
            }
        }

        return builder.toString();
    }
}
