// Chat widget of the stand-in: shows the room of the config in the element and reports that it is ready.
var ChatWidget = {
    start: function (options) {
        options.element.textContent = "Chat " + options.language + " " + options.username;
        options.onInit();
    }
};
