/*
 * Each constant holds a string equal to its own constant name, so getValue gives the same text as
 * name() for every entry, mixed-case ones such as Cookie and downloadDir included.
 */
package app.editor;

/**
 * Names of the editor's startup parameters.
 */
public enum ConfigParam {
    /**
     * getValue returns the string argument, not the constant name, so the two drift apart if only
     * one of them is edited.
     */
    NAME("NAME"),
    Cookie("Cookie"),
    HttpLayer("HttpLayer"),
    downloadDir("downloadDir"),
    LorvoriaBaseURL("LorvoriaBaseURL"),
    UserAgent("UserAgent"),
    hideDialogs("hideDialogs"),
    focusOnLoad("focusOnLoad"),
    onInitComplete("onInitComplete"),
    onInitCompleteParams("onInitCompleteParams"),
    onInitFailed("onInitFailed"),
    DebugLevel("DebugLevel"),
    integrationType("integrationType"),
    IBMFieldName("IBMFieldName"),
    IBMBuildNo("IBMBuildNo"),
    IBMLorvoriaVersion("IBMLorvoriaVersion"),
    IntegrationVersion("IntegrationVersion"),
    startupMode("startupMode"),
    focusCallback("focusCallback"),
    hideTabsInBrowser("hideTabsInBrowser"),
    printCallback("printCallback"),
    switchModeCallback("switchModeCallback"),
    heightCallback("heightCallback"),
    jsCallback("jsCallback"),
    crashActionFunction("crashActionFunction"),
    crashActionText("crashActionText"),
    minCrashTimeout("minCrashTimeout"),
    setXML("setXML"),
    setReadOnly("setReadOnly"),
    setUsername("setUsername"),
    setReturnBodyOnly("setReturnBodyOnly"),
    outputCharset("outputCharset"),
    Direction("Direction"),
    setLocale("setLocale"),
    PluginUrls("PluginUrls"),
    PluginText("PluginText"),
    PluginTextBaseUrls("PluginTextBaseUrls"),
    rawConfigurationFile("rawConfigurationFile"),
    appletStoppedCallback("appletStoppedCallback");

    /**
     * The parameter text given to the constructor; it is never null for the listed constants,
     * since each passes a literal.
     */
    private final String value;

    ConfigParam(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
