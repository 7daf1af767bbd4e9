/*
 * Application settings for the help editor, built on AppPrefs with the file name HelpExpert.prf;
 * the static constants supply the setting keys and the yes and no values that some settings take.
 */
package de.melvolin.app.helpex.io;

import de.melvolin.cclib.io.AppPrefs;

/**
 * User application settings specific for HelpExpert.
 */
public class HelpExpertPrefs extends AppPrefs {

    /**
     * Each key constant is a distinct short string, so no two settings share a key value.
     */
    public static final String lastOpenedFile = "lof";

    public static final String lastSavedFile = "lsf";
    public static final String lastViewedFile = "lvf";
    public static final String lastSavedPdfFile = "lspf";
    public static final String lastSavedJarFile = "lsjf";

    public static final String lfName = "lfn";
    public static final String lfClassName = "lfcn";

    public static final String createSearchDb = "csdb";

    public static final String pdfPageBreakLevel = "ppbl";
    public static final String pdfHeader = "pdfh";
    public static final String pdfFooter = "pdff";
    public static final String pdfHFFont = "phff";
    public static final String pdfHFSize = "phfs";
    public static final String pdfTOCTitle = "pttl";
    public static final String pdfSupHdr = "pshd";
    public static final String pdfSupFtr = "psft";

    public static final String lastImgFile = "lif";

    /**
     * Flag values for the search database and the PDF header and footer switches are the strings
     * yes and no rather than booleans.
     */
    public static final String doCreateSearchDb = "yes";
    public static final String dontCreateSearchDb = "no";

    public static final String doSuppressHeader = "yes";
    public static final String dontSuppressHeader = "no";

    public static final String doSuppressFooter = "yes";
    public static final String dontSuppressFooter = "no";


    /**
     * Passed unchanged to the AppPrefs constructor by every instance.
     */
    private static String DEFAULT_PREFS = "HelpExpert.prf";


    /**
     * Constructor called by the application to instantiate the
     * application specific settings.
     */
    public HelpExpertPrefs() {
        super(DEFAULT_PREFS);
    }

}
