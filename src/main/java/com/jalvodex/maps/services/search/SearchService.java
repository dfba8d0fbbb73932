/*
 * Runs address searches on the IntentService worker thread: a request either asks for autocomplete
 * suggestions for a typed text or asks for the coordinates of an AddressItem. onHandleIntent
 * checks the network and the intent, then hands the work to searchAutocomplete or getPlace. Both
 * call the proxy over HTTP with the account token and parse the JSON reply with Gson. The result
 * goes back as a broadcast with action SEARCH_NOTIFICATION, whose SEARCH_NOTIFICATION_TYPE extra
 * holds an AlertType value, so a receiver reads the type first and then RESPONSE_ADDRESS_ITEMS or
 * RESPONSE_ADDRESS_ITEM.
 */
package com.jalvodex.maps.services.search;

import android.app.IntentService;
import android.content.Intent;

import com.jalvodex.maps.services.search.model.AddressItem;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.util.ConnectionUtils;
import com.jalvodex.message.util.ServerSetting;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Сервис отвечает за поиск адресов
 */
public class SearchService extends IntentService {
    /**
     * Callers set one of these as the intent action, and onHandleIntent compares the action
     * against them to choose the work.
     */
    public static final String ACTION_GET_SUGGESTION_LIST = "get_suggestion_list";
    public static final String ACTION_GET_ADDRESS_DETAIL = "get_address_detail";

    /**
     * EXTRA_TEXT_INPUT carries a String, and EXTRA_ADDRESS_ITEM carries a Parcelable AddressItem.
     */
    public static final String EXTRA_TEXT_INPUT = "extra_text_input";
    public static final String EXTRA_ADDRESS_ITEM = "extra_address_item";

    /**
     * Keys read by receivers of the result broadcasts: a list for suggestions and a single item
     * for place details.
     */
    public static final String RESPONSE_ADDRESS_ITEMS = "address_items";
    public static final String RESPONSE_ADDRESS_ITEM = "address_item";

    // ключ intent фильтра сервиса
    public static final String SEARCH_NOTIFICATION = "com.jalvodex.monitor.search.notification";
    // тип события ключ intent фильтра сервиса
    public static final String SEARCH_NOTIFICATION_TYPE = "com.jalvodex.monitor.search.notification.type";


    /**
     * IntentService uses this name for its worker thread.
     */
    public SearchService() {
        super(SearchService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The network is checked before the intent is validated, so with no network even a null
        // intent is answered with errorNoConnection.
        if (!ConnectionUtils.isNetworkActive(this)) {
            sendErrorNoConnection();
            return;
        }
        // проверяем есть есть ли ошибки в полученном интенте
        if (intent == null || intent.getAction() == null) {
            sendErrorResponse();
            return;
        }
        // The two checks are independent ifs, and one action can match at most one of them. An
        // action matching neither sends no broadcast at all.
        if (intent.getAction().equals(ACTION_GET_SUGGESTION_LIST)) {
            //производим поиск
            String inputText = intent.getStringExtra(EXTRA_TEXT_INPUT);
            if (inputText == null) {
                sendErrorResponse();
            } else {
                searchAutocomplete(inputText);
            }
        }
        if (intent.getAction().equals(ACTION_GET_ADDRESS_DETAIL)) {
            //получить координаты
            AddressItem addressItem = intent.getParcelableExtra(EXTRA_ADDRESS_ITEM);
            if (addressItem == null) {
                sendErrorResponse();
            } else {
                getPlace(addressItem);
            }
        }
    }

    /**
     * Метод поиска адреса из получаемых строк ввода.
     *
     * @param input  строка ввода поиска
     */
    private void searchAutocomplete(String input) {
        // создаем URL строку для поиска адреса
        HttpURLConnection connection = null;
        try {

            // The input is URL-encoded as UTF-8, so spaces and '&' in the typed text stay inside
            // the data[input] parameter. The built string passes through ServerSetting.apply
            // before the connection is opened.
            URL url = new URL(ServerSetting.apply(
                   "https://maps-proxy.example/info/google_proxy.php?requestType=autocomplete&data[input]=" + URLEncoder.encode(input, "UTF-8") + "&token=" + AccountUtils.getToken(this)
            ));

            connection = (HttpURLConnection) url.openConnection();
            // проверка ответа сервера
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                sendErrorResponse();
                return;
            }
            // парсим ответ сервера
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            Gson gson = new Gson();
            // Gson parses straight from the stream, and yields null when the body is empty.
            GetSuggestionListResponse response = gson.fromJson(reader, GetSuggestionListResponse.class);

            // отправляем ответ
            // ZERO_RESULTS is a reply with an empty list of suggestions, not an error.
            if (response == null || response.exitCode != 0f || !response.response.status.equals("OK")
                    && !response.response.status.equals("ZERO_RESULTS")) {
                sendErrorResponse();
                return;
            }

            sendSuccessResponse(response.response.predictions);

        } catch (Exception e) {
            sendErrorResponse();
        } finally {
            // The finally block also runs on the early return paths, so the connection is released
            // on every exit after it was opened.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Asks the proxy for the place named by place_id, copies its latitude and longitude into the
     * given item and broadcasts that item back.
     */
    private void getPlace(AddressItem addressItem) {
        // создаем URL строку для получения координат адреса
        HttpURLConnection connection = null;
        try {

            URL url = new URL(ServerSetting.apply(
                    "https://maps-proxy.example/info/google_proxy.php?requestType=get_place&data[placeId]=" + addressItem.place_id + "&token=" + AccountUtils.getToken(this)
            ));

            connection = (HttpURLConnection) url.openConnection();
            // проверка ответа сервера
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                sendErrorResponse();
                return;
            }
            // парсим ответ сервера
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            Gson gson = new Gson();
            GetAddressDetailResponse response = gson.fromJson(reader, GetAddressDetailResponse.class);

            // проверяем ответ сервиса
            if (response == null || response.exitCode != 0f || !response.response.status.equals("OK")
                    || response.response.result.geometry.location.lat == 0f || response.response.result.geometry.location.lng == 0f) {
                sendErrorResponse();
                return;
            }

            // распарсиваем координаты
            addressItem.latitude = response.response.result.geometry.location.lat;
            addressItem.longitude = response.response.result.geometry.location.lng;

            sendSuccessResponse(addressItem);

        } catch (Exception e) {
            sendErrorResponse();
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * The two overloads differ by argument type. The AlertType value tells the receiver which of
     * the two extras is present.
     */
    private void sendSuccessResponse(ArrayList<AddressItem> addressItems) {
        Intent intent = new Intent(SEARCH_NOTIFICATION);
        // The enum value is stored as a Serializable extra.
        intent.putExtra(SEARCH_NOTIFICATION_TYPE, AlertType.successAutocomplete);
        intent.putParcelableArrayListExtra(RESPONSE_ADDRESS_ITEMS, addressItems);
        sendBroadcast(intent);
    }

    private void sendSuccessResponse(AddressItem addressItem) {
        Intent intent = new Intent(SEARCH_NOTIFICATION);
        intent.putExtra(SEARCH_NOTIFICATION_TYPE, AlertType.successGetPlace);
        intent.putExtra(RESPONSE_ADDRESS_ITEM, addressItem);
        sendBroadcast(intent);
    }

    /**
     * Error broadcasts carry only the type extra, with no address data.
     */
    private void sendErrorResponse() {
        Intent intent = new Intent(SEARCH_NOTIFICATION);
        intent.putExtra(SEARCH_NOTIFICATION_TYPE, AlertType.error);
        sendBroadcast(intent);
    }

    private void sendErrorNoConnection() {
        Intent intent = new Intent(SEARCH_NOTIFICATION);
        intent.putExtra(SEARCH_NOTIFICATION_TYPE, AlertType.errorNoConnection);
        sendBroadcast(intent);
    }

    /**
     * Receivers branch on these values, so adding one means handling it wherever
     * SEARCH_NOTIFICATION is received.
     */
    public enum AlertType {
        successAutocomplete,
        successGetPlace,
        error,
        errorNoConnection
    }
}
