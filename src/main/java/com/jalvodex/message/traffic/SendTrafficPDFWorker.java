/*
 * WorkManager job. startSendTrafficPDFWorker enqueues it under a unique name with the period and
 * an attempt limit. doWork reads that period's traffic rows, writes a PDF table into the app's
 * files directory and passes the file to DataRepository.newMessageToAdmin. writePdf lays out the
 * pages, drawRow draws one bordered row, and PdfWriter collects content streams and writes the
 * file with its object table; coordinates count from the page top until PdfWriter flips them.
 */
package com.jalvodex.message.traffic;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalvodex.logger.Logger;
import com.jalvodex.message.R;
import com.jalvodex.message.repository.DataRepository;
import com.jalvodex.message.repository.db.AppDatabase;
import com.jalvodex.message.repository.db.entity.TrafficDay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds a PDF table of the daily traffic over a period and sends it to the admin as a message.
 */
public class SendTrafficPDFWorker extends Worker {

    private static final String TAG = SendTrafficPDFWorker.class.getName();
    /**
     * With ExistingWorkPolicy.REPLACE, a new request under this name cancels a pending or running
     * one, so only the latest period is reported.
     */
    private static final String WORK_NAME = "SEND_TRAFFIC_PDF_WORK_NAME";
    private static final String KEY_ATTEMPTS = "ATTEMPTS";
    private static final String KEY_DATE_FROM = "DATE_FROM";
    private static final String KEY_DATE_TO = "DATE_TO";

    // A4 in PostScript points
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 40;
    private static final int ROW_HEIGHT = 20;

    /**
     * attempts: how many times the report may be tried before the worker gives up (1 = once, no
     * retry). from and to are milliseconds, both included.
     */
    public static void startSendTrafficPDFWorker(Context context, int attempts, long from, long to) {
        Data inputData = new Data.Builder()
                .putInt(KEY_ATTEMPTS, attempts)
                .putLong(KEY_DATE_FROM, from)
                .putLong(KEY_DATE_TO, to)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SendTrafficPDFWorker.class)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    public SendTrafficPDFWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // Missing input falls back to everything from 0 up to now, tried once.
        long from = getInputData().getLong(KEY_DATE_FROM, 0);
        long to = getInputData().getLong(KEY_DATE_TO, System.currentTimeMillis());
        int attempts = getInputData().getInt(KEY_ATTEMPTS, 1);
        try {
            List<TrafficDay> days = AppDatabase.getInstance(context).trafficDao().getTrafficDayList(from, to);
            String title = context.getString(R.string.util_traffic_report) + " "
                    + formatDate(from) + " - " + formatDate(to);
            // The name is built from both dates, so a report for the same period overwrites the
            // previous file.
            File pdfFile = new File(context.getFilesDir(),
                    "traffic_" + formatDate(from) + "_" + formatDate(to) + ".pdf");
            writePdf(context, pdfFile, title, days);
            DataRepository.getInstance(context).newMessageToAdmin(title, pdfFile);
            return Result.success();
        } catch (Exception e) {
            Logger.e(TAG, e);
            // getRunAttemptCount is 0 on the first run. With attempts = 3, runs 0 and 1 retry (1 <
            // 3, 2 < 3) and run 2 fails (3 < 3 is false), three runs in all; attempts = 1 fails at
            // once.
            return getRunAttemptCount() + 1 < attempts ? Result.retry() : Result.failure();
        }
    }

    private static void writePdf(Context context, File file, String title, List<TrafficDay> days) throws IOException {
        String[] header = {context.getString(R.string.util_traffic_report_day),
                context.getString(R.string.util_traffic_report_sent),
                context.getString(R.string.util_traffic_report_received)};
        // Integer width: (595 - 80) / 3 = 171, so the table ends at 40 + 3 * 171 = 553.
        int columnWidth = (PAGE_WIDTH - 2 * MARGIN) / header.length;
        long totalSent = 0;
        long totalReceived = 0;

        PdfWriter pdf = new PdfWriter();
        StringBuilder page = new StringBuilder();
        // The title uses F2 (bold) at 16 pt on the top margin; the header row follows two rows
        // lower, at y = 80.
        pdf.text(page, "F2", 16, MARGIN, MARGIN, title);
        int y = MARGIN + 2 * ROW_HEIGHT;
        drawRow(pdf, page, header, y, columnWidth);
        // One pass more than there are days. The last pass draws the totals row, after every day
        // has been added to the sums; with no days only a zero totals row is drawn.
        for (int i = 0; i <= days.size(); i++) {
            String[] row;
            if (i < days.size()) {
                TrafficDay day = days.get(i);
                totalSent += day.getSentBytes();
                totalReceived += day.getReceivedBytes();
                row = new String[]{formatDate(day.getDay()), kBytes(day.getSentBytes()), kBytes(day.getReceivedBytes())};
            } else {
                row = new String[]{context.getString(R.string.util_traffic_report_total),
                        kBytes(totalSent), kBytes(totalReceived)};
            }
            y += ROW_HEIGHT;
            // A row may go down to y = 802. The first page fits rows at 100 to 800, 36 of them;
            // each later page repeats the header at 60 and fits rows at 80 to 800, 37 of them.
            if (y > PAGE_HEIGHT - MARGIN) {
                pdf.pages.add(page.toString());
                page = new StringBuilder();
                y = MARGIN + ROW_HEIGHT;
                drawRow(pdf, page, header, y, columnWidth);
                y += ROW_HEIGHT;
            }
            drawRow(pdf, page, row, y, columnWidth);
        }
        pdf.pages.add(page.toString());
        try (OutputStream out = new FileOutputStream(file)) {
            pdf.writeTo(out);
        }
    }

    /**
     * One table row whose text baseline is y (from the top), with the cell borders around it.
     */
    private static void drawRow(PdfWriter pdf, StringBuilder page, String[] cells, int y, int columnWidth) {
        // The cell spans 14 points above the baseline to 6 below. The next row's top, (y + 20) -
        // 14, equals this row's bottom, so rows share a border line.
        int top = y - ROW_HEIGHT + 6;
        int bottom = y + 6;
        int right = MARGIN + cells.length * columnWidth;
        pdf.line(page, MARGIN, top, right, top);
        pdf.line(page, MARGIN, bottom, right, bottom);
        // cells.length + 1 vertical lines close both sides; text starts 4 points inside each cell,
        // in F1 at 11 pt.
        for (int i = 0; i <= cells.length; i++) {
            int left = MARGIN + i * columnWidth;
            pdf.line(page, left, top, left, bottom);
            if (i < cells.length) {
                pdf.text(page, "F1", 11, left + 4, y, cells[i]);
            }
        }
    }

    /**
     * A plain PDF 1.4 writer (A4 pages, Helvetica and Helvetica-Bold): android.graphics.pdf needs
     * the platform's native PDF backend, which the JVM host lacks. Characters outside ASCII get
     * codes from 128 up, named by their Unicode value in the fonts' encoding.
     */
    private static final class PdfWriter {
        final List<String> pages = new ArrayList<>();
        /**
         * Characters outside printable ASCII, in order of first use across all pages, since every
         * page shares one encoding; index plus 128 is a character's code.
         */
        private final List<Character> extraChars = new ArrayList<>();

        void line(StringBuilder page, int x1, int y1, int x2, int y2) {
            // PDF's origin is the bottom-left corner, so y is flipped: y = 80 becomes 842 - 80 =
            // 762.
            page.append("0.5 w ").append(x1).append(' ').append(PAGE_HEIGHT - y1).append(" m ")
                    .append(x2).append(' ').append(PAGE_HEIGHT - y2).append(" l S\n");
        }

        void text(StringBuilder page, String font, int size, int x, int y, String text) {
            page.append("BT /").append(font).append(' ').append(size).append(" Tf ").append(x)
                    .append(' ').append(PAGE_HEIGHT - y).append(" Td (");
            for (char c : text.toCharArray()) {
                // Parentheses delimit a PDF literal string and backslash escapes, so these three
                // are escaped.
                if (c == '(' || c == ')' || c == '\\') {
                    page.append('\\').append(c);
                } else if (c >= 32 && c < 127) {
                    page.append(c);
                } else {
                    if (!extraChars.contains(c)) {
                        extraChars.add(c);
                    }
                    page.append((char) (128 + extraChars.indexOf(c)));
                }
            }
            page.append(") Tj ET\n");
        }

        void writeTo(OutputStream out) throws IOException {
            List<String> objects = new ArrayList<>();
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < pages.size(); i++) {
                // Object numbers are fixed: 1 catalog, 2 page tree, 3 encoding, 4 and 5 the fonts,
                // then page i at 6 + 2i with its content at 7 + 2i. For example, two pages give
                // Kids 6 0 R 8 0 R.
                kids.append(6 + 2 * i).append(" 0 R ");
            }
            objects.add("<< /Type /Catalog /Pages 2 0 R >>");
            objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
            StringBuilder differences = new StringBuilder();
            for (char c : extraChars) {
                differences.append(String.format(Locale.US, " /uni%04X", (int) c));
            }
            objects.add("<< /Type /Encoding /BaseEncoding /WinAnsiEncoding /Differences [128" + differences + "] >>");
            objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding 3 0 R >>");
            objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding 3 0 R >>");
            for (int i = 0; i < pages.size(); i++) {
                objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_WIDTH + " " + PAGE_HEIGHT
                        + "] /Resources << /Font << /F1 4 0 R /F2 5 0 R >> >> /Contents " + (7 + 2 * i) + " 0 R >>");
                // Length counts chars, which is also the byte count since ISO-8859-1 writes one
                // byte per char.
                objects.add("<< /Length " + pages.get(i).length() + " >>\nstream\n" + pages.get(i) + "\nendstream");
            }
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            // Object 0 is the free head that the xref table starts with; Size counts it, hence
            // objects.size() + 1.
            StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
            for (int i = 0; i < objects.size(); i++) {
                // Each entry is the offset of the object about to be appended; the fixed format
                // makes every entry 20 bytes, as PDF's xref table requires.
                xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
                pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
            }
            int xrefOffset = pdf.length();
            pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1)
                    .append(" /Root 1 0 R >>\nstartxref\n").append(xrefOffset).append("\n%%EOF\n");
            // one byte per char: the codes above 127 were given out here
            out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static String kBytes(long bytes) {
        // One decimal in the device locale, e.g. 1536 bytes gives 1.5.
        return String.format(Locale.getDefault(), "%.1f", bytes / 1024.0);
    }

    private static String formatDate(long milliseconds) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(milliseconds));
    }
}
