cordova.define('cordova/plugin_list', function (require, exports, module) {
    module.exports = [];
    module.exports.metadata = {
        "BaiduMapPlugin": "1.0.0",
        "ContactsPlugin": "1.0.0",
        "SharePlugin": "1.0.0",
        "DialPlugin": "1.0.0",
        "IMPlugin": "1.0.0",
        "NavPlugin": "1.0.0",
        "SettingPlugin": "1.0.0"
    };
});
