package com.jalvodex.message.traffic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds a PDF table of the daily traffic over a period and sends it to the admin as a message.
 */
public class SendTrafficPDFWorker extends Worker {

    private static final String TAG = SendTrafficPDFWorker.class.getName();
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
        long from = getInputData().getLong(KEY_DATE_FROM, 0);
        long to = getInputData().getLong(KEY_DATE_TO, System.currentTimeMillis());
        int attempts = getInputData().getInt(KEY_ATTEMPTS, 1);
        try {
            List<TrafficDay> days = AppDatabase.getInstance(context).trafficDao().getTrafficDayList(from, to);
            String title = context.getString(R.string.util_traffic_report) + " "
                    + formatDate(from) + " - " + formatDate(to);
            File pdfFile = new File(context.getFilesDir(),
                    "traffic_" + formatDate(from) + "_" + formatDate(to) + ".pdf");
            writePdf(context, pdfFile, title, days);
            DataRepository.getInstance(context).newMessageToAdmin(title, pdfFile);
            return Result.success();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return getRunAttemptCount() + 1 < attempts ? Result.retry() : Result.failure();
        }
    }

    private static void writePdf(Context context, File file, String title, List<TrafficDay> days) throws IOException {
        Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextSize(16);
        titlePaint.setFakeBoldText(true);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(11);
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(0.5f);

        String[] header = {context.getString(R.string.util_traffic_report_day),
                context.getString(R.string.util_traffic_report_sent),
                context.getString(R.string.util_traffic_report_received)};
        int columnWidth = (PAGE_WIDTH - 2 * MARGIN) / header.length;
        long totalSent = 0;
        long totalReceived = 0;

        PdfDocument document = new PdfDocument();
        try {
            int pageNumber = 1;
            PdfDocument.Page page = startPage(document, pageNumber);
            Canvas canvas = page.getCanvas();
            canvas.drawText(title, MARGIN, MARGIN, titlePaint);
            int y = MARGIN + 2 * ROW_HEIGHT;
            drawRow(canvas, header, y, columnWidth, textPaint, linePaint);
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
                if (y > PAGE_HEIGHT - MARGIN) {
                    document.finishPage(page);
                    page = startPage(document, ++pageNumber);
                    canvas = page.getCanvas();
                    y = MARGIN + ROW_HEIGHT;
                    drawRow(canvas, header, y, columnWidth, textPaint, linePaint);
                    y += ROW_HEIGHT;
                }
                drawRow(canvas, row, y, columnWidth, textPaint, linePaint);
            }
            document.finishPage(page);
            try (OutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } finally {
            document.close();
        }
    }

    private static PdfDocument.Page startPage(PdfDocument document, int pageNumber) {
        return document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create());
    }

    /**
     * One table row whose text baseline is y, with the cell borders around it.
     */
    private static void drawRow(Canvas canvas, String[] cells, int y, int columnWidth, Paint textPaint, Paint linePaint) {
        int top = y - ROW_HEIGHT + 6;
        int bottom = y + 6;
        canvas.drawLine(MARGIN, top, MARGIN + cells.length * columnWidth, top, linePaint);
        canvas.drawLine(MARGIN, bottom, MARGIN + cells.length * columnWidth, bottom, linePaint);
        for (int i = 0; i < cells.length; i++) {
            int left = MARGIN + i * columnWidth;
            canvas.drawLine(left, top, left, bottom, linePaint);
            canvas.drawText(cells[i], left + 4, y, textPaint);
        }
        int right = MARGIN + cells.length * columnWidth;
        canvas.drawLine(right, top, right, bottom, linePaint);
    }

    private static String kBytes(long bytes) {
        return String.format(Locale.getDefault(), "%.1f", bytes / 1024.0);
    }

    private static String formatDate(long milliseconds) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(milliseconds));
    }
}
