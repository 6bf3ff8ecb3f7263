package it.dortalor.irysmobile.Models;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import it.dortalor.translator.Translator;

import java.util.ArrayList;
import java.util.Arrays;

/**
* Questa classe può essere utilizzata per la gestione della configurazione dell'applicazione
* <br />Memorizza le impostazioni di configurazione correnti (options)
* <br />Implementa le impostazioni utente utilizzate nell'applicazione
*/
public final class ConfigurationManager {

    /**
     * Null until setContext() is called. Every method that reads or writes preferences needs it.
     */
    private Context context;
    public int indexIpSelected = 0;
    public ArrayList addresses = new ArrayList(); //lista di indirizzi AddressInfo

    private String nameDeviceConnected;

    //gestione Singleton
    private static volatile ConfigurationManager uniqueInstance;

    private ConfigurationManager() { }


    public static ConfigurationManager getInstance() {
        if (uniqueInstance == null) {
            synchronized (ConfigurationManager.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new ConfigurationManager();
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * Reloads the address list and selected index from preferences. Any unsaved in-memory list is
     * replaced.
     */
    public void setContext(Context c) {
        context = c;
        loadAppConfiguration();
    }

    /**
     * Restituisce il nome del primo account Google (parte prima di "@"),
     * altrimenti "android." + Build.USER
     */
    public String getCurrentUsername() {
        AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] list = manager.getAccounts();
        String gmail = "";

        for(Account account: list)
        {
            String mail = account.name;

            // Only the first Google account is used. "@x" or "" splits to an empty first part,
            // which falls back to "android." + Build.USER.
            if(account.type.equals("com.google"))
            {
                gmail = mail;
                String[] name = gmail.split("@");
                if (name.length > 0 && name[0] != null) {
                    gmail = name[0];
                }
                break;
            }

        }

        if (TextUtils.isEmpty(gmail)) gmail = "android." + Build.USER;

        return gmail;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Carica la configurazione dell'applicazione
     */
    private void loadAppConfiguration() {

        // Carica l'elenco di indirizzi ip
        loadAddressesFromUserDefaults(context);

        // Carica l'indice dell'indirizzo ip selezionato
        loadIndexIpSelected();

    }

    /**
     * Carica l'indice dell'indirizzo ip selezionato
     */
    private void loadIndexIpSelected() {

        // Legge l'indice ip dalle preferenze
        SharedPreferences settings = context.getSharedPreferences("X5Preferences", Context.MODE_PRIVATE);
        int value = settings.getInt("ipSettingsIndexIpSelected", 0);

        // Clamps the stored index into the list. A stored 5 with 3 addresses gives 2. An empty
        // list gives min(-1, 5) = -1, then 0.
        value = Math.min(addresses.size() - 1, value);
        value = Math.max(0, value);

        indexIpSelected = value;

    }

    /**
     * Carica l'elenco di indirizzi ip dalla conf.
     * Se non c'è l'entry nelle conf ipSettingsArrayIp aggiorna addresses con un elenco vuoto
     */
    private void loadAddressesFromUserDefaults(Context context) {

        if (addresses != null) {

            addresses.clear();
            // Replaces the list object rather than filling it. A missing key yields an empty list.
            addresses = arrayAddressSaved();
        }

    }

    /**
     * Restituisce true se la modalità demo è abilitata altrimenti restituisce false
     */
    public boolean isDemoModeEnabled()
    {
        // Read from the default preferences, not from "X5Preferences" like the address settings.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("DemoMode", false);
    }

    /**
     * Abilita la modalità demo
     */
    public void setDemoModeEnabled(boolean enabled)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("DemoMode", enabled);
        editor.commit();

    }

    /**
     * Configura una nuova lista di indirizzi
     */
    public void replaceAddressesWithAddresses(ArrayList addressArray, int newIndex)
    {
        // addressArray must not be the current addresses list. clear() would empty it before
        // addAll copies it.
        addresses.clear();
        addresses = new ArrayList();

        //aggiunge l'array degli indirizzi modificato/copiato
        addresses.addAll(addressArray);

        //setta il nuovo indice
        this.setIndexIpSelected(newIndex); //salva anche con nuovo index

        //salva la lista degli indirizzi
        saveAddresses();

        //salva l'indice selezionato
        saveIndexIpSelected();

    }

    /**
     * Salva il nuovo indice dell'indirizzo ip selezionato nelle conf
     */
    public void setIndexIpSelected(int newIndex) {
        indexIpSelected = Math.min(newIndex, addresses.size() - 1);
        indexIpSelected = Math.max(newIndex, 0);

        saveIndexIpSelected();
    }

    //salva in pref l'array degli indirizzi
    private void saveAddresses() {

        //salva in sharedPreferences l'array
        Gson gson = new Gson();
        String json = gson.toJson(addresses);

        SharedPreferences settings = context.getSharedPreferences("X5Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ipSettingsArrayIp", json);
        editor.commit();
    }


    //salva in pref l'indice dell'indirizzo selezionato
    private void saveIndexIpSelected() {
        // Keeps the saved index in [0, size-1]. With an empty list it stores 0, and
        // addressInfoSelected() then returns null.
        indexIpSelected = Math.min(indexIpSelected, addresses.size() - 1);
        indexIpSelected = Math.max(indexIpSelected, 0);

        SharedPreferences settings = context.getSharedPreferences("X5Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("ipSettingsIndexIpSelected", indexIpSelected);
        editor.commit();
    }

    //carica dalle prefs l'array degli indirizzi
    private ArrayList arrayAddressSaved() {

        SharedPreferences settings = context.getSharedPreferences("X5Preferences", Context.MODE_PRIVATE);

        ArrayList<AddressInfo> favoritesAddress = new ArrayList();

        if(settings.contains("ipSettingsArrayIp")) {
            String jsonFavorites = settings.getString("ipSettingsArrayIp", null);

            Gson gson = new Gson();
            AddressInfo[] favoriteItems = gson.fromJson(jsonFavorites,
                    AddressInfo[].class);

            favoritesAddress = new ArrayList(Arrays.asList(favoriteItems));

        }

        return favoritesAddress;
    }


    /**
     * Aggiunge un nuovo indirizzo all'elenco degli ip
     */
    public void addNewAddressInfo(AddressInfo addressInfo) {
        // The new entry becomes the selected one, at index size-1.
        addresses.add(addressInfo);

        //setta come selezionato l'ultimo indirizzo della lista
        setIndexIpSelected(addresses.size() - 1);

        //salva l'array contenente gli indirizzi
        saveAddresses();

        //salva l'indirizzo selezionato
        saveIndexIpSelected();
    }

    /**
     * Restituisce l'addressInfo selezionato
     * @return addressInfo
     */
    public AddressInfo addressInfoSelected() {
        return addressInfoAtIndex(indexIpSelected);
    }


    /**
     * sostituisce l'addressInfo selezionato con un nuovo addressInfo
     */
    public void replaceAddressInfoSelected(AddressInfo newAddress) {

        // With an empty list or an out-of-range index nothing is replaced or saved.
        if (indexIpSelected >= 0 && indexIpSelected < addresses.size()) {

            addresses.set(indexIpSelected, newAddress);

            //salva in sharedPreferences l'array
            saveAddresses();
        }
    }

    /**
     * Restituisce l'addressInfo all'indice passato in ingresso, null se fuori dai limiti
     */
    private AddressInfo addressInfoAtIndex(int index) {

        AddressInfo ai = null;

        if (index >=0 && index < addresses.size())
            ai = (AddressInfo) addresses.get(index);

        return ai;

    }

    //-------------------------------------------------------------------
    /**
     * Memorizza il nome del dispositivo connesso
     */
    public void setNameDeviceConnected(String nameDevice) {
        this.nameDeviceConnected = nameDevice;
    }

    /**
     * Ritorna il nome del dispositivo connesso memorizzato
     * se le conf sono in demo modo ritorna Demo
     * senza nome memorizzato ritorna No device
     */
    public String nameDeviceConnected () {

        String returnValue = nameDeviceConnected;

        // Demo mode takes priority over any stored device name.
        if (isDemoModeEnabled()) {
            returnValue = Translator.text("_[Demo]_");
        }
        else
        {
            if (returnValue == null || returnValue.length() == 0) {
                returnValue = Translator.text("_[No device]_");
            }
        }

        return returnValue;
    }

    ////////////////////////////////////////////////////////////////////
    ///
    /// Application UUIDs
    ///
    ////////////////////////////////////////////////////////////////////

    public String getApplicationUUID() {
        SharedPreferences settings = context.getSharedPreferences("X5Preferences", Context.MODE_PRIVATE);

        String uuid;

        // Returns "" when no UUID has been stored yet.
        if (settings.contains("ApplicationUUID")) {
            uuid = settings.getString("ApplicationUUID", "");
        }
        else {
            uuid = "";
        }

        return uuid;
    }

    public void setApplicationUUID(String uuid) {
        SharedPreferences settings = context.getSharedPreferences("X5Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ApplicationUUID", uuid);
        editor.commit();
    }

}
