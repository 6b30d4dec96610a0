// Chat widget of the stand-in: shows the room in the element, a message field whose Send posts the
// message with the player's chat token to the chat server (/chat/messages beside the config), and
// Hide and Close, which call the app's callbacks; reports that it is ready.
var ChatWidget = {
    lines: [],
    start: function (options) {
        ChatWidget.options = options;
        options.element.innerHTML = "<p>Chat " + options.language + " " + options.username + "</p><div id=\"chat-log\"></div>"
            + "<input id=\"chat-message\" type=\"text\" placeholder=\"Message\">"
            + "<button onclick=\"ChatWidget.send()\">Send</button>"
            + "<button onclick=\"ChatWidget.options.onHide()\">Hide</button>"
            + "<button onclick=\"ChatWidget.options.onClose()\">Close</button>";
        options.onInit();
    },
    send: function () {
        var field = document.getElementById("chat-message");
        var request = new XMLHttpRequest();
        request.open("POST", ChatWidget.options.config.replace(/[^\/]*$/, "messages"));
        request.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
        request.onload = function () {
            var sent = request.status === 200 ? JSON.parse(request.responseText) : null;
            ChatWidget.lines.push(sent ? sent.username + ": " + sent.message : "Not sent");
            document.getElementById("chat-log").innerHTML = ChatWidget.lines.map(function (line) {
                return "<p>" + line.replace(/&/g, "&amp;").replace(/</g, "&lt;") + "</p>";
            }).join("");
        };
        request.send("token=" + encodeURIComponent(ChatWidget.options.token) + "&message=" + encodeURIComponent(field.value));
        field.value = "";
    }
};
