// JSON adapter of the stand-in licensee: hands the operator's JSON (its "Error" section) back to
// the app unchanged. The app puts the operator's JSON in place of bet365json_json.
var isGooglePlayBuild = false;
var assetsBaseURL;
var operatorJson = bet365json_json;
var result = {};
if (operatorJson && operatorJson.Error) {
    result.Error = operatorJson.Error;
}
jsInterface.messageHandlers(JSON.stringify(result));
