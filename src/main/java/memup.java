/*
 * Runs the launch sequence of a MIDlet and holds the state its screens share. The constructor
 * loads an image, counts launches in one record store, parses a '|'-separated settings record from
 * a second store, swaps every UI label for the chosen language, and loads recent boost log entries
 * from a third store. startApp then uses the launch count to set the registered flag and pick the
 * first screen. Storage failures do not throw: they set errorForm.state to 0. That is why
 * errorForm is built before any store is touched. Settings, labels and log vectors are exposed as
 * fields rather than passed as arguments.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The constructor fills every setting, label and log vector before the platform calls startApp,
 * which only chooses and shows a screen.
 */
public class memup extends MIDlet
{
    /**
     * Taken from Display.getDisplay in the constructor and used by startApp to show the first
     * screen.
     */
    protected Display display;
	Font smallFont;
	Font largeFont;

    protected int fontHeight;
    public boolean registered = false;

	/**
	 * Raw UTF text of the launch count as read from, or written to, record 1 of the use-time
	 * store.
	 */
	private String bootCountText = null;
	/**
	 * Launch count after this launch. It stays 0 if the store is empty or its record cannot be
	 * read or parsed. The exact value 1000 is never incremented and is what startApp treats as
	 * registered.
	 */
	private int bootCount = 0;
	/**
	 * Fixed 30-byte buffer for record 1. writeUTF of any int string takes at most 2 length bytes
	 * plus 11 characters, so a count saved by saveBootCount fits.
	 */
	private byte[] recordBuffer;
    public RecordStore useTimeStore;
    public String useTimeStoreName = "MemUpUseTime";
    protected BoostScreen boostScreen;
    protected ListScreen registerScreen;
    public RecordStore regStore;
    public String regUidStoreName = "MemUpRegUid";

    /**
     * Number of newest log records loadLog keeps. Stays 5 unless the settings record's log length
     * code is "0" or "2".
     */
    int logLength = 5;
    /**
     * Set from the startup boost field of the settings record, and forced off in startApp for
     * counts from 10 to 999.
     */
    public boolean startupBoostEnabled = true;
    public String settingsStoreName="MUSettings20";
    public RecordStore settingsStore;
    public String logStoreName="MULog";
    public RecordStore logStore;
    public Vector logDetails;
    public Vector logTimes;
    public Vector logStatuses;

    public int selectedLanguage=0;
    public int selectedPriority=1;
    public int selectedInterval=0;
    public int selectedKillMode=2;
    public int selectedLevel=0;
    public int selectedThreshold=0;
    public int selectedSound=0;
    public int selectedVibrate=0;
    public int selectedNotify=0;
    public int selectedLog=1;
    public int selectedClean=1;
    public int selectedHide=0;
    public int selectedExit=1;
    
    /**
     * Each of these keeps "NA" until the settings record is parsed. If parsing stops at a
     * malformed field, the fields already read keep their new text and all later ones stay "NA".
     */
    public String languageSetting="NA";
    public String prioritySetting="NA";
    public String intervalSetting="NA";
    public String killModeSetting="NA";
    public String levelSetting="NA";
    public String thresholdSetting="NA";
    public String soundSetting="NA";
    public String vibrateSetting="NA";
    public String notifySetting="NA";
    public String logSetting="NA";
    public String cleanSetting="NA";
    public String hideSetting="NA";
    public String exitSetting="NA";
    private int recordCount;
    /**
     * Milliseconds between automatic boosts. It comes from the fourth settings field, and 0 stands
     * for never.
     */
    public long boostIntervalMillis=0;
    /**
     * Low-memory warning threshold in percent: 0, 5, 10 or 15.
     */
    public long warnPercent=0;
    public boolean subScreenShown=false;
    /**
     * A value of -1 means not measured yet. Of these, only lastTotalMemory is set by the
     * constructor.
     */
    long lastFreeMemory=-1;
    long lastTotalMemory=-1;
    long lastFreePercent=-1;
    String lastFreePercentText="";
    int lastFreePercentInt=-1;

	// Text label variables
	String totalMemoryLabel="Total Memory: ";
	String freeMemoryLabel="Free Memory: ";
	String usedMemoryLabel="Used Memory: ";
    String javaExtensionLabel="Java Extension: ";
    String platformInfoLabel="Platform Info: ";
    String jvmRamLabel="JVM RAM: ";
    String localeInfoLabel="Locale Info: ";
    String systemEncodingLabel="System Encoding: ";
    String errorInfoTitle="Error Info";
    /**
     * These info strings start as null and are not filled by any code here.
     */
    String configurationInfo=null;
    String profilesInfo=null;
    String platformInfo=null;
    String jvmRamInfo=null;
    String localeInfo=null;
    String encodingInfo=null;
	String backLabel="Back";
	String viewLogLabel="View Log";
	String systemInfoLabel="System Info";
	String settingsLabel="Settings";
	String aboutLabel="About";
	String exitLabel="Exit";
	String hideLabel="Hide";
	String saveLabel="Save";
    
	// Boost form labels
	String connectingJvmText="Connecting JVM";
	String checkingRamText="Checking RAM";
	String defraggingText="Defragging";
	String reallocatingRamText="Re-allocating RAM";
	String recoveringRamText="Recovering RAM";
	String doneText="Done";
	String boostingText="Boosting";

	// Register form labels
	String registerLabel="Register";
	String userIdLabel="User ID:";
	String regKeyLabel="Reg Key:";

	// Settings form labels
	String autoBoostLabel="Auto-boost";
	String quickBoostLabel="Quick Boost";
	String startupBoostLabel="Startup Boost";
	String clearLabel="Clear";
	
	// Alert form labels
	String systemErrorTitle="System error";
	String lowMemoryAlertTitle="Low Memory Alert";
	String lowMemoryMessagePrefix="Your free memory is under";
	String lowMemoryMessageSuffix="percent. Please optimize your applcations.";

	String successText="Success!";
	String failText="Fail";
	String invalidRegCodeText="The registration code is invalid";
	String registrationThanksText="Thanks for your registration. You have successfully activated MemoryUp Pro to full version!";
	String restartHintText="Please restart MemoryUp to make it into effect.";

	String retryCountLabel="Times to retry boost";
	String autoBoostIntervalLabel="Auto-boost Interval";
	String logLabel="Log";
	String recoveredByText="recovered by";

	String boostLogLengthLabel="Boost Log Length";
	String zeroText="0";
	String fiveText="5";
	String tenText="10";

	String logLengthZeroText="The log length is set to 0.";
	String noBoostRecordText="There is no boost record available.";
	String startupBoostTitle="MemoryUp Startup Boost";

	String crashProtectionLabel="System Crash Protection";
	String neverLabel="Never";
	String tenMinsLabel="10 mins";
	String thirtyMinsLabel="30 mins";
	String oneHourLabel="1 hour";
	String threeHoursLabel="3 hours";

	String selectLanguageLabel="Select language";
	String warnRamLabel="Warn me if RAM's under";
	String fivePercentLabel="5%";
	String tenPercentLabel="10%";
	String fifteenPercentLabel="15%";
	String recoverRamLabel="Recover if RAM's under";
	String basicSettingsLabel="Basic Settings";
	String advancedSettingsLabel="Advanced Settings";

	String forceLargeCacheLabel="Force system large cache";
	String prohibitSwapLabel="Prohibit disk swapping";
	String allocateCriticalLabel="Allocate critical threads";
	String removeUnusedThreadLabel="Remove unused thread";
	String disableTimestampsLabel="Disable time stamps";
	String yesLabel="Yes";
	String noLabel="No";

	String visitLabel="Visit Sample Apps";

	String linkingErrorText="Linking Error...";

    String defaultLabel = "Default";

    String orderLabel = "Order Full Version";
    
	/**
	 * Of these images, only stopImage is loaded here. A failed load leaves it null.
	 */
	public Image logoImage=null;
	public Image stopImage=null;
	public Image englishFlag=null;
	public Image germanFlag=null;
	public Image italianFlag=null;
	public Image spanishFlag=null;
	public Image settingsImage=null;

	// Forms
    protected MemoryCanvas mainScreen = null;
    protected SystemInfoForm systemInfoScreen = null;
    protected AboutForm aboutScreen = null;
    protected SettingsForm settingsScreen = null;
	protected ErrorForm errorForm = null;
    protected AboutScreen logScreen = null;

    /**
     * The steps run in this order: image, error form, memory snapshot, launch count, settings,
     * language labels, log. An early return after a settings or log store failure skips everything
     * after it.
     */
    public memup() {

        // store application reference
        display = Display.getDisplay(this);

    	try
    	{  
    		// A missing or unreadable resource only prints a message, so construction continues
    		// with stopImage null.
    		stopImage = Image.createImage("/stop.png");
    	}
    	catch(Exception e)
    	{ 
			System.out.println("Ouch.., ErrorForm Create Image Error...");
    	}
	    
    	// Must exist before openStore, closeStore and deleteStore are called, because each of them
    	// writes errorForm.state when it fails.
    	errorForm = new ErrorForm(this);

        Runtime rt;
        rt = Runtime.getRuntime();
		// Snapshot of the heap size the runtime currently reserves, taken once at startup.
		lastTotalMemory=rt.totalMemory();
		

		// Open the bootCount record
		useTimeStore = openStore(useTimeStoreName);
		recordBuffer = new byte[30];

		// Get the number of times launched
		try 
		{
 			int numRecords;
	
			numRecords = useTimeStore.getNumRecords();
	
			if (numRecords < 1)
			{
				// The bootCount record doesn't exist. Initialize the text value.
				bootCount = 0;
			}
			else
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(recordBuffer);
				DataInputStream dis = new DataInputStream(bais);
	
				// The bootCount record exists, get it back.
				useTimeStore.getRecord(1, recordBuffer, 0);
				bootCountText  = dis.readUTF();  

				// A non-numeric text makes parseInt throw. The catch then leaves bootCount at its
				// initial 0, so the next save writes "1".
				bootCount=Integer.parseInt(bootCountText);

				bais.close();
				dis.close();

			}
		}
		catch (Exception ex)
		{
			System.out.println(ex.toString());
		}

		// A boot count of 1000 is kept as is and not incremented
		if (bootCount==1000)
		{
			closeStore(useTimeStore);
		}
		else
		{
			// Increment the bootCount and save it
			bootCount=bootCount+1;
			// The store must be closed first, because deleteRecordStore refuses to delete a store
			// this MIDlet still has open.
			closeStore(useTimeStore);
			deleteStore(useTimeStoreName);
			useTimeStore = openStore(useTimeStoreName);
			bootCountText = Integer.toString(bootCount);
			// saveBootCount adds the record and closes useTimeStore itself.
			saveBootCount(bootCountText);
		}

        // Read settings from presistence storage
	try{
        // openStore returns null on failure, so getNumRecords throws a NullPointerException. The
        // early return then leaves all labels in English and leaves logDetails, logTimes and
        // logStatuses null.
        settingsStore = openStore(settingsStoreName);
        recordCount=settingsStore.getNumRecords();
    }catch(Exception e){
        errorForm.state=0;
        return;
    }
	
		// Only the first enumerated record is parsed. It holds thirteen '|'-separated fields:
		// language, log length, retry, boost interval, warning level, recover threshold, startup
		// boost, crash protection, cache, swap, thread, unused thread and timestamp, with no
		// '|' after the last one.
		if (recordCount > 0)
		{
			String tempStr=null;
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			RecordEnumeration re = null;
			try{
				// The enumeration order is unspecified, so which record counts as first is
				// whatever nextRecord returns first.
				re=settingsStore.enumerateRecords(null, null, false);
			    // Only get the first option record
				bais = new ByteArrayInputStream(re.nextRecord());
				dis = new DataInputStream(bais);
				tempStr  = dis.readUTF();
				// parse the static data and store data
				int index=tempStr.indexOf('|');
				languageSetting=tempStr.substring(0,index);
				// The settings record holds its values separated by '|'

				// Create substring excluding the prepending data
				tempStr=tempStr.substring(index+1,tempStr.length());

				// Continue parsing
				index=tempStr.indexOf('|');
				// The second field is the log length code.
				prioritySetting=tempStr.substring(0,index);
				
				// The log length code picks the number of log records loaded: "0" gives 0, "1"
				// gives 5 and "2" gives 10. Any other value keeps the default of 5.
				if(prioritySetting.equals("0"))	//0
					logLength = 0;
				else if (prioritySetting.equals("1"))	//5
					logLength = 5;
				else if (prioritySetting.equals("2"))	//10
					logLength = 10;

				tempStr=tempStr.substring(index+1,tempStr.length());
				index=tempStr.indexOf('|');
				// The third field, the retry count, is kept only as raw text.
				intervalSetting=tempStr.substring(0,index);

				tempStr=tempStr.substring(index+1,tempStr.length());
				index=tempStr.indexOf('|');
				// The fourth field, the boost interval code, maps to milliseconds below. For
				// example, "3" gives 60 × 60 × 1000 = 3600000. Any code outside "0" to "4" keeps
				// the previous boostIntervalMillis.
				killModeSetting=tempStr.substring(0,index);

				if(killModeSetting.equals("0"))	//never
					boostIntervalMillis = 0;
				else if (killModeSetting.equals("1"))	//10 mins
					boostIntervalMillis = 600000;
				else if (killModeSetting.equals("2"))	//30 mins
					boostIntervalMillis = 1800000;
				else if (killModeSetting.equals("3"))	//1 hour
					boostIntervalMillis = 3600000;
				else if (killModeSetting.equals("4"))	//3 hours
					boostIntervalMillis = 10800000;
								
				tempStr=tempStr.substring(index+1,tempStr.length());
				index=tempStr.indexOf('|');
				// The fifth field is the warning level code.
				levelSetting=tempStr.substring(0,index);

				// The warning level sets warnPercent to 5, 10 or 15 for "0", "1" or "2"; any other
				// value keeps 0.
				if(levelSetting.equals("0"))	//5
					warnPercent = 5;
				else if (levelSetting.equals("1"))	//10
					warnPercent = 10;
				else if (levelSetting.equals("2"))	//15
					warnPercent = 15;

				tempStr=tempStr.substring(index+1,tempStr.length());
				index=tempStr.indexOf('|');
				// The sixth field, the recover threshold, is kept only as raw text.
				thresholdSetting=tempStr.substring(0,index);

				tempStr=tempStr.substring(index+1,tempStr.length());
				index=tempStr.indexOf('|');

				soundSetting=tempStr.substring(0,index);
				// Only "0" turns startup boost on. Any other code, including a malformed one, turns
				// it off.
				if(soundSetting.equals("0")) 
					startupBoostEnabled = true;
				else startupBoostEnabled = false;

				tempStr=tempStr.substring(index+1,tempStr.length());
				index=tempStr.indexOf('|');
				// The eighth to twelfth fields, crash protection, cache, swap, thread and unused
				// thread, are each kept as raw text only.
				vibrateSetting=tempStr.substring(0,index);

				tempStr=tempStr.substring(index+1,tempStr.length());
				index=tempStr.indexOf('|');
				notifySetting=tempStr.substring(0,index);

				tempStr=tempStr.substring(index+1,tempStr.length());
				index=tempStr.indexOf('|');
				logSetting=tempStr.substring(0,index);
				
				tempStr=tempStr.substring(index+1,tempStr.length());
				index=tempStr.indexOf('|');
				cleanSetting=tempStr.substring(0,index);
				
				tempStr=tempStr.substring(index+1,tempStr.length());
				index=tempStr.indexOf('|');
				hideSetting=tempStr.substring(0,index);
				// The thirteenth field needs no trailing '|'. It is everything after the last
				// separator, so any extra '|' would end up inside it.
				exitSetting = tempStr.substring(index+1,tempStr.length());

				tempStr=null;
				bais.close();
				dis.close();
				re.destroy();
			}
			catch(Exception e){
			    // Settings read before the failure stay applied, and the rest keep their defaults.
			    // Construction continues to the language and log steps.
			    errorForm.state=0;
			}
		}

		// close settings store
		closeStore(settingsStore);
		// apply the labels of the selected language


		if (languageSetting.equals("1"))
        { 
            
            orderLabel = "Auftrag";
            crashProtectionLabel = "System-Crash-Schutz";
        	totalMemoryLabel="Gesamtspeicher: ";
        	freeMemoryLabel="Unbenutzter: ";
        	usedMemoryLabel="Benutzter: ";
            javaExtensionLabel="Java Erweiterung:";
            platformInfoLabel="Plattform-Info: ";
            jvmRamLabel="JVM RAM: ";
            localeInfoLabel="lokale Infos: ";
            systemEncodingLabel="Systemkodierung: ";
            errorInfoTitle="Fehlerinformation";
        	backLabel="zurück";
        	viewLogLabel="Log anschauen";
        	systemInfoLabel="Systeminformationen";
        	settingsLabel="Einstellungen";
        	aboutLabel="über";
        	exitLabel="Ausgang";
        	hideLabel="Verstecken";
        	saveLabel="Speichern"; 
        	connectingJvmText="Verbinden mit JVM";
        	checkingRamText="überprüfen RAM";
        	defraggingText="Defragging";
        	reallocatingRamText="Wiederzuweisung RAM";
        	recoveringRamText="Wiederhergestellter RAM";
        	doneText="Fertig";
        	boostingText="Boosting";
        	registerLabel="Register";
        	userIdLabel="User id:";
        	regKeyLabel="Code";
        	autoBoostLabel="Auto-boost";
        	quickBoostLabel="Schnell Boost";
        	startupBoostLabel="Startup Boost";
        	clearLabel="Löschen alle";
        	systemErrorTitle="Systemfehler";
        	lowMemoryAlertTitle="Niedriger Speicherstatus-Alarm";
        	lowMemoryMessagePrefix="Dein unbenutzter Speicher ist unter";
        	lowMemoryMessageSuffix="Prozent. Bitte optimiere deine Anwendungen.";
        	successText="Erfolg!";
        	failText="Versagen";
        	invalidRegCodeText="Das Passwort ist ungültig.";
        	registrationThanksText="Danke für Ihre Registration.";
       	 	restartHintText="MemoryUp bitte wiederbeginnen, um es nutzen zu können.";
        	retryCountLabel="Anläufe für die Boost";
			autoBoostIntervalLabel="Abstand zum auto-boost";
			logLabel="Log";
			recoveredByText="zurückgewonnen von";
			boostLogLengthLabel="Boost log länge";
			zeroText="0";
			fiveText="5";
			tenText="10";
			logLengthZeroText="Die log länge ist auf 0 gesetzt.";
			noBoostRecordText="Es gibt keine Startaufzeichnung.";
			startupBoostTitle="Boost beim startup";
			neverLabel="nie";
			tenMinsLabel="10 M";
			thirtyMinsLabel="30 M";
			oneHourLabel="1 S";
			threeHoursLabel="3 S";
			selectLanguageLabel="Sprache wählen";
			warnRamLabel="Warne wenn RAM unter";
			fivePercentLabel="5%";
			tenPercentLabel="10%";
			fifteenPercentLabel="15%";
			recoverRamLabel="Recover wenn RAM unter";
			basicSettingsLabel="Basis";
			advancedSettingsLabel="Erweiterte";
			forceLargeCacheLabel="Force großen Cache-System";
			prohibitSwapLabel="Verbieten Festplatte tauschen";
			allocateCriticalLabel="Ordnen Sie kritische Themen";
			removeUnusedThreadLabel="Entfernen unbenutzt Thread";
			disableTimestampsLabel="Deaktivieren Zeitstempel";
			yesLabel="ja";
			noLabel="nein";
			visitLabel="Besuch";
			linkingErrorText="Verbindungsstörung";
			defaultLabel = "Vorgabe";

        }
        else if (languageSetting.equals("2"))
        {
        	
        	orderLabel = "Ordine";
        	crashProtectionLabel="Crash di protezione";
			totalMemoryLabel="Memoria Totale: ";
			freeMemoryLabel="Memoria Libera: ";
			usedMemoryLabel="Memoria in Uso: ";
			javaExtensionLabel="Estensioni Java: ";
			platformInfoLabel="Info Piattaforma: ";
			jvmRamLabel="JVM RAM: ";
			localeInfoLabel="Localizzazione: ";
			systemEncodingLabel="Codifica Sistema: ";
			errorInfoTitle="Info Errore";
			backLabel="Indietro";
			viewLogLabel="Visualizza Log";
			systemInfoLabel="Info Sistema";
			settingsLabel="Impostazioni";
			aboutLabel="Info";
			exitLabel="Esci";
			hideLabel="Nascondi";
			saveLabel="Salva"; 
			connectingJvmText="Connessione JVM";
			checkingRamText="Controllo RAM";
			defraggingText="Deframmentazione";
			reallocatingRamText="Ri-allocazione RAM";
			recoveringRamText="Recupero RAM";
			doneText="Completato";
			boostingText="Boosting";
			registerLabel="Registra";
			userIdLabel="ID Utente:";
			regKeyLabel="Codice";
			autoBoostLabel="Boost Automatico";
			quickBoostLabel="Boost Rapido";
			startupBoostLabel="Boost all' Avvio";
			clearLabel="Elimina";
			systemErrorTitle="Errore Sistema";
			lowMemoryAlertTitle="Allarme memoria insuff";
			lowMemoryMessagePrefix="La memoria libera è sotto";
			lowMemoryMessageSuffix="Percento. Si consiglia di ottimizzare le applicazioni.";
			successText="Operazione riuscita!";
			failText="Operazione fallita";
			invalidRegCodeText="Il codice di registrazione non è valido.";
			registrationThanksText="Grazie per la registrazione.";
       	 	restartHintText="Riavviare MemoryUp affinchè le modifiche abbiano effetto.";
			retryCountLabel="Tempi per ritentare";
			autoBoostIntervalLabel="Auto-boost Interval";
			logLabel="Log";
			recoveredByText="recuperati dal";
			boostLogLengthLabel="Boost Log Lunghezza";
			zeroText="0";
			fiveText="5";
			tenText="10";
			logLengthZeroText="La lunghezza del log è impostata a 0.";
			noBoostRecordText="Non ci sono salvataggi disponibili.";
			startupBoostTitle="MemoryUp avvio Boost";
			neverLabel="Mai";
			tenMinsLabel="10 M";
			thirtyMinsLabel="30 M";
			oneHourLabel="1 Ora";
			threeHoursLabel="3 Ore";
			selectLanguageLabel="Selezione lingua";
			warnRamLabel="Avvisa in RAM";
			fivePercentLabel="5%";
			tenPercentLabel="10%";
			fifteenPercentLabel="15%";
			recoverRamLabel="Recuperare in RAM";
			basicSettingsLabel="Imp. Base";
			advancedSettingsLabel="Imp. Avanzate";
			forceLargeCacheLabel="Cache grande forza";
			prohibitSwapLabel="Vietare lo swap su disco";
			allocateCriticalLabel="Allocate discussioni critiche";
			removeUnusedThreadLabel="Remove thread inutilizzati";
			disableTimestampsLabel="Timestamp Disable";
			yesLabel="Si";
			noLabel="No";
			visitLabel="Visita";
			linkingErrorText="Errore di collegamento...";
			defaultLabel="Predefinite";

        }
        else if (languageSetting.equals("3"))
	    {

	    	orderLabel = "Orden";
	    	crashProtectionLabel="Crash proteger";
			totalMemoryLabel="Memoria Total: ";
			freeMemoryLabel="Memoria Libre: ";
			usedMemoryLabel="Memoria Usado: ";
			javaExtensionLabel="Extension de Java: ";
			platformInfoLabel="Info de Plantaforma: ";
			jvmRamLabel="RAM de JVM: ";
			localeInfoLabel="Info de Lugar: ";
			systemEncodingLabel="Codificando el Sistema: ";
			errorInfoTitle="Info de Error";
			backLabel="Atras";
			viewLogLabel="Verificar Log";
			systemInfoLabel="Info del Sistema";
			settingsLabel="Ajustes";
			aboutLabel="Sobre";
			exitLabel="Salir";
			hideLabel="Esconder";
			saveLabel="Guardar";
			connectingJvmText="Conectando JVM";
			checkingRamText="Chequeando RAM";
			defraggingText="Defragging";
			reallocatingRamText="Recolocando RAM";
			recoveringRamText="Recuperando RAM";
			doneText="Completado";
			boostingText="Boosting";
			registerLabel="Registrar";
			userIdLabel="Id de Usuario:";
			regKeyLabel="Contrasena";
			autoBoostLabel="Boost Automatico";
			quickBoostLabel="Boost Rapido";
			startupBoostLabel="Boost de Startup";
			clearLabel="Limpiar";
			systemErrorTitle="Error del Sistema";
			lowMemoryAlertTitle="Alerta de Baja Memoria";
			lowMemoryMessagePrefix="Su memoria libre esta bajo de";
			lowMemoryMessageSuffix="porcentaje. Haga favor de optimizar sus aplicaciones.";
			successText="Exitoso!";
			failText="Fracasado";
			invalidRegCodeText="Esta invalida la contrasena de registro.";
			registrationThanksText="Gracias por su registro.";
			restartHintText="Haga favor de reiniciar MemoryUp para ponerlo en funcion.";
			retryCountLabel="Veces a reintentar";
			autoBoostIntervalLabel="Auto-refuerzo de intervalo";
			logLabel="Log";
			recoveredByText="Recuperado por";
			boostLogLengthLabel="Boost Log Longitud";
			zeroText="0";
			fiveText="5";
			tenText="10";
			logLengthZeroText="La longitud del registro esta ajustada a 0.";
			noBoostRecordText="No hay registro disponible de boost";
			startupBoostTitle="MemoryUp inicio Boost";
			neverLabel="Nunca";
			tenMinsLabel="10 m";
			thirtyMinsLabel="30 m";
			oneHourLabel="1 h";
			threeHoursLabel="3 h";
			selectLanguageLabel="Seleccionar Idioma";
			warnRamLabel="Alerta si RAM esta bajo de";
			fivePercentLabel="5%";
			tenPercentLabel="10%";
			fifteenPercentLabel="15%";
			recoverRamLabel="Recuperar a memoria RAM";
			basicSettingsLabel="Basicos";
			advancedSettingsLabel="Avanzados";
			forceLargeCacheLabel="Caché de gran fuerza";
			prohibitSwapLabel="Prohibir el intercambio de";
			allocateCriticalLabel="Asignar temas críticos";
			removeUnusedThreadLabel="Eliminar hilo utilizado";
			disableTimestampsLabel="Sellos de tiempo Desactivar";
			yesLabel="Si";
			noLabel="No";
			visitLabel="Visitar";
			linkingErrorText="Error de coneccion...";
			defaultLabel = "Por defecto";

       }
        
		// The vectors are created before the log store is opened, so they exist even when
		// logLength is 0 or the log store fails.
		logDetails = new Vector();        				//java.util.Vector
		logTimes = new Vector();        				//java.util.Vector 
		logStatuses = new Vector();        				//java.util.Vector 
		    
		// With a log length of 0 the log store is not opened at all, and the vectors stay empty.
		if(logLength>0){
			try{
	        	logStore = openStore(logStoreName);
				recordCount=logStore.getNumRecords();
			}
			catch(Exception e){
			    // Returning here ends the constructor after labels and vectors are set, with no
			    // log loaded.
			    errorForm.state=0;
			    return;
			}

			if (recordCount > 0)
			{
				loadLog(logStore);
			}

        	// close the log
       		closeStore(logStore);
		
        }
    }
    /**
     * Builds a new MemoryCanvas on each call, replacing any earlier mainScreen.
     */
    private void createMainScreen()
    {
        mainScreen = new MemoryCanvas(this) ; 	
    }
	

	/**
	 * The platform can call startApp again after a pause, and each call builds new screens.
	 * mainScreen is created before the boost screen so it exists whichever screen is shown first.
	 */
	protected void startApp() 
	{

		// The exact value 1000 means registered; counts from 10 to 999 show the boost screen with
		// startup boost off; lower counts get the plain main screen.
		if (bootCount==1000)
		{
			// Startup - registered
			registered = true;
			createMainScreen();
            display.setCurrent(mainScreen);
		}
		else if (bootCount >= 10)
		{
			// Startup - full version nag
			registered = false;
            // This overrides the startup boost value read from settings for this session only.
            startupBoostEnabled = false;
			createMainScreen();
			boostScreen = new BoostScreen(this);
			display.setCurrent(boostScreen);
            
		}
		else
		{
			// Startup - limited version
			registered = false;
            createMainScreen();
            display.setCurrent(mainScreen);	
		}
	}
    
    protected void pauseApp() {
    }
    
    protected void destroyApp(boolean unconditional) {
    }
    
 	/**
 	 * Opens the named store, creating it if absent. On failure it returns null and sets
 	 * errorForm.state to 0, so callers must expect their next use of the store to throw.
 	 */
 	private RecordStore openStore(String storeName)
	{
		RecordStore store=null;
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
 		}
		catch (Exception ex)
		{
		    errorForm.state=0; 
		}
	return (store);
	}

	/**
	 * A null or already closed store makes closeRecordStore throw. That is absorbed here by
	 * setting errorForm.state to 0.
	 */
	private void closeStore (RecordStore store)
	{
		try
        {
        	store.closeRecordStore();
 		}catch (Exception ex)
    	{
		    errorForm.state=0;
    	}
	}

	/**
	 * Deletion fails while the store is still open, and a missing store also throws. Both only set
	 * errorForm.state to 0.
	 */
	public final void deleteStore(String storeName)
	{
		try {
		    RecordStore.deleteRecordStore(storeName);
		} catch(Exception e) {
		    errorForm.state=0;
		}
	}
	

	/**
	 * Reads the newest logLength records, oldest first, by record ID: the store is recreated before
	 * each save, so its IDs follow insertion order, which the enumeration order does not guarantee.
	 * Each record is "time|detail|status", and the status may itself contain '|'.
	 */
	private void loadLog(RecordStore store){
		try{
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            String tempStr = null; 
			int index;

    		logTimes.removeAllElements();
    		logDetails.removeAllElements();
    		logStatuses.removeAllElements();

            RecordEnumeration re = null;

            re = store.enumerateRecords(null, null, false);

            if(re.numRecords() < 1)
            	return;
            
    		int recordMax;
            
            // Example: with 12 records and logLength 5, recordMax is 5 and the loop below reads
            // IDs 8 to 12.
            if(re.numRecords() > logLength)	// if got too many log, filter the display.
    			recordMax = logLength;
    		else
    			recordMax = re.numRecords();

			for(int i=1; i<=recordMax; i++)
			{
				// The ID is computed as numRecords - recordMax + i. This relies on the records
				// holding IDs 1 to n with no gaps, which a freshly recreated store written by
				// saveLog gives.
				bais = new ByteArrayInputStream(store.getRecord(re.numRecords() - recordMax + i));
				dis = new DataInputStream(bais);
	
				tempStr = dis.readUTF();  
	
				// Only the first two separators are split on. Everything after the second '|'
				// becomes the status, separators included.
				index=tempStr.indexOf('|');
				logTimes.addElement(tempStr.substring(0,index));
	
				tempStr=tempStr.substring(index+1,tempStr.length());          
				index=tempStr.indexOf('|');
				logDetails.addElement(tempStr.substring(0,index));
	
				tempStr=tempStr.substring(index+1,tempStr.length());          
				logStatuses.addElement(tempStr);
	
				index=0;
	
				bais.reset();
			}
			
			// Only the streams of the last record read are closed here.
			tempStr=null;
			bais.close();
			dis.close();
			re.destroy();
		}catch(Exception e){
		    // A failure partway leaves the vectors holding the entries read so far.
		    errorForm.state=0;
		}
	
	}

	
	/**
	 * Appends one record per log entry, in vector order, to logStore. Nothing is deleted here, so
	 * the store must be emptied beforehand for loadLog's ID arithmetic to match. logStore must
	 * also be open: the constructor closes it, and a closed store makes addRecord throw into the
	 * catch.
	 */
	public final void saveLog(){
		// save log into permanent storage
		
		try{
		    ByteArrayOutputStream baos;
		    DataOutputStream dos;
		    byte[] b;
		    //Open the log
		    baos = new ByteArrayOutputStream();
		    dos = new DataOutputStream(baos);
    
		    // The loop runs over logDetails.size(), so logTimes and logStatuses must hold at least
		    // as many elements.
		    for(int i=0; i< logDetails.size(); i++){
			    // Produces "time|detail|status", the layout loadLog splits.
			    String tempStr=(String)logTimes.elementAt(i) + '|' + (String)logDetails.elementAt(i) +
					    '|' + (String)logStatuses.elementAt(i);
			    dos.writeUTF(tempStr);
			    dos.flush();
			    b = baos.toByteArray();
			    logStore.addRecord(b, 0, b.length);
			    // Resetting empties the buffer, so each record holds exactly one UTF string and
			    // not everything written so far.
			    baos.reset();
		    }
		
		    baos.close();
		    dos.close();
		}catch(Exception e){
		    errorForm.state=0;
		}
	}

	// Method to format large number representations
	public static String formatNumber(String number)
	{
		String incomingNumber = null;
		int thisArrayIndex=0;
		int subArrayIndex=0;
		String fixedNumber=null;
		int length = number.length();
		
		// Above 15 characters, the digits beyond the fourth comma stay in the leading group.
		if (length>12)
		{
			fixedNumber= number.substring(0,length-12) + ","
			+number.substring(length-12,length-9)
			+ ","
			+number.substring(length-9,length-6)
			+ ","
			+number.substring(length-6,length-3)
			+ ","
			+number.substring(length-3,length);
		}

		else
		if (length>9)
		{
			fixedNumber= number.substring(0,length-9)+ ","
			+number.substring(length-9,length-6)
			+ ","
			+number.substring(length-6,length-3)
			+ ","
			+number.substring(length-3,length);
		}

		else
		if (length>6)
		{
			fixedNumber=number.substring(0,length-6)+ "," + number.substring(length-6,length-3) + "," + number.substring(length-3,length);
		}

		else
		if (length>3)
		{
			fixedNumber=number.substring(0,length-3)+ "," + number.substring(length-3,length);
		}

		else
		{
			return(number);
		}

		return(fixedNumber);
	}

	// Save the boot count to RMS
	public final void saveBootCount(String inText)
	{

		try
		{
			ByteArrayOutputStream baos;
			DataOutputStream dos;
			byte[] b;

			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			// Write the current boot count to the record.

			dos.writeUTF(inText);
			dos.flush();
			b = baos.toByteArray();
			// If addRecord throws, the closeStore call below is skipped and the failure is only
			// printed.
			useTimeStore.addRecord(b, 0, b.length);


			baos.close();
			dos.close();

			closeStore(useTimeStore);
		}
		catch(Exception ex)
		{
			System.out.println(ex.toString());
		}



	}

}
