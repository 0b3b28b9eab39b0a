/*
 * handle() answers image GETs and hands every other request to answer(), which takes the first
 * element of the SOAP Body as the operation, reads its namespaced children as string parameters
 * (xsi:nil gives null) and runs call() under a lock on the class, so operations never interleave
 * on the shared static data. call() dispatches by operation name, changes orders, users and
 * assets, and returns JSON or text that answer() escapes into the operation's Result element. Any
 * exception becomes a SOAP Fault with HTTP 500. Order statuses move 1 or 7 to 7, 7 to 8, 5 to 2, 2
 * to 9, and 9 to 4. start() must run before any request.
 */
package orderservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands in for the store's order web service (a SOAP service no one can reach from here). It
 * answers the 27 operations the app's OrderServiceApi calls, over SOAP 1.1 on loopback, from data
 * loaded from seed.json beside this file at each start and changed by the calls. Every answer is
 * computed from that data and the request. GET of a path naming an image answers a placeholder PNG.
 *
 * Seeded users (login name / password, UserTypeID), all of business 1, branch 1:
 *   picker  / pick123  (2, pick-up incharge, "Ravi Kumar")
 *   picker2 / pick456  (2, pick-up incharge, "Lakshmi Devi")
 *   driver  / drive123 (3, delivery person, "Suresh Babu")
 *   driver2 / drive456 (3, delivery person, "Imran Khan")
 *   viewer  / view123  (4, view only, "Anita Rao")
 *
 * Seed order keys: id, st (status), cust (index into customers), pm (payment mode id, 1 = cash),
 * day (delivery day offset from today), slot (index into slots), branch, src, cr (customer
 * remarks), remarks, pick / dlv (user ids), bill, dsrc (delivery source), dlvAt ("dayOffset HH:mm"
 * of the delivery), carried / returned (asset id -> count), pay (m mode, d details, a amount; a
 * missing amount takes the rest of the rounded bill), coupon, couponValue, minBill. Item lines: i
 * (product id), q, d (discount), free (1-based line it is free with), offer, pk (picked), pq
 * (picked quantity), w (picked weight), rm (remarks).
 */
public final class StandInOrderService {

    static final String NS = "http://tempuri.org/";
    static final String SEED_PATH = "stubs/service/orderservice/seed.json";
    static final int[] STATUSES = {1, 7, 8, 5, 2, 9, 4, 3};
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter DAY = format("dd MMM yyyy");
    static final DateTimeFormatter STAMP = format("MMM dd yyyy hh:mm a");
    static final DateTimeFormatter DELIVERED = format("dd MMM yyyy HH:mm:ss");
    static final DateTimeFormatter[] DAY_INPUTS = {format("MM/dd/yyyy"), format("MMM dd yyyy"), format("MMM yyyy dd"), DAY};

    private static HttpServer server;
    private static Seed data;

    static class Seed {
        Business business;
        List<Branch> branches;
        List<User> users;
        Map<String, String> versions;
        List<String> slots;
        List<HourSlot> hourSlots;
        List<Source> deliverySources;
        Map<String, List<Integer>> tenders;
        List<Asset> assetKinds;
        List<JsonObject> customers;
        List<Product> products;
        List<Offer> offers;
        List<Order> orders;
    }

    static class Business { int BusinessUserID, BusinessTypeId; String BusinessName, BusinessTypeName; }
    static class Branch { int id; String BusinessBranchName, StoreBranchEmail, StoreBranchPhone, StoreBranchPincode; double lat, lng; }
    static class User { String name, password, UserName, deviceId, deviceToken, deviceType; int UserId, UserTypeID, branch; }
    static class HourSlot { int HourSlotID, from, to; String SlotName; }
    static class Source { int DeliverySourceID, branch; String DeliverySourceName, DeliverySourceCode; }
    static class Asset { int AssetID; String AssetName; }
    static class Offer { int id, buy, get; String desc; }
    static class Product { int id; String name, desc, bc, cat, mrp, uom, plano, sku, img; double price, min = 1; String disp = ""; }
    static class Pay { String m, d = ""; Double a; }

    static class Line {
        int i, q = 1, free, offer;
        double d;
        Boolean pk;
        Integer pq;
        Double w;
        String rm = "";
        transient int cartId, pickedQty, returnedQty;
        transient boolean picked;
        transient double weight;
        transient Double price, total; // as the picker billed them
    }

    static class Order {
        int id, st, cust, pm, day, slot, branch = 1;
        String src = "MobileApp", cr = "", remarks = "", bill, dlvAt, coupon = "";
        Integer pick, dlv, dsrc;
        Double amt;
        double couponValue, minBill;
        List<Line> items = new ArrayList<>();
        List<Pay> pay = new ArrayList<>();
        Map<Integer, Integer> carried = new LinkedHashMap<>(), returned = new LinkedHashMap<>();
        transient String tx;
        transient LocalDate date;
        transient LocalDateTime deliveredAt;
        transient double deliveryTotal, deliveryBill, deliveryRound;
    }

    /** A failure answered as a SOAP Fault. */
    static class Fault extends RuntimeException {
        Fault(String message) {
            super(message);
        }
    }

    public static synchronized void start(int port) throws IOException {
        stop();
        data = load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInOrderService::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
    }

    static Seed load() throws IOException {
        InputStream in = StandInOrderService.class.getResourceAsStream("seed.json");
        try (Reader reader = new InputStreamReader(in != null ? in : new FileInputStream(SEED_PATH), StandardCharsets.UTF_8)) {
            Seed seed = GSON.fromJson(reader, Seed.class);
            data = seed; // product() below reads it
            LocalDate today = LocalDate.now();
            for (Order o : seed.orders) {
                o.tx = "GL" + o.id;
                o.date = today.plusDays(o.day);
                boolean picked = o.st == 8 || o.st == 5 || o.st == 2 || o.st == 9 || o.st == 4 || (o.st == 3 && o.pick != null);
                for (int n = 0; n < o.items.size(); n++) {
                    Line l = o.items.get(n);
                    l.cartId = o.id * 10 + n + 1;
                    l.picked = picked && (l.pk == null || l.pk);
                    l.pickedQty = l.picked ? (l.pq != null ? l.pq : l.q) : 0;
                    l.weight = l.w != null ? l.w : product(l.i).min;
                }
                if (o.bill != null && o.amt == null) {
                    o.amt = billedTotal(o);
                }
                if (o.dlvAt != null) {
                    String[] at = o.dlvAt.split(" ");
                    o.deliveredAt = today.plusDays(Integer.parseInt(at[0])).atTime(LocalTime.parse(at[1]));
                    o.deliveryTotal = o.deliveryBill = o.amt;
                    o.deliveryRound = Math.round(o.amt);
                    double rest = o.deliveryRound;
                    for (Pay pay : o.pay) {
                        rest -= pay.a == null ? 0 : pay.a;
                    }
                    for (Pay pay : o.pay) {
                        if (pay.a == null) {
                            pay.a = rest;
                        }
                    }
                }
            }
            return seed;
        }
    }

    // ---- HTTP and SOAP ----

    static void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                String path = exchange.getRequestURI().getPath();
                if (path.toLowerCase(Locale.US).matches(".*\\.(png|jpe?g|gif)$")) {
                    send(exchange, 200, "image/png", png(path));
                } else {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            String reply;
            int status = 200;
            try {
                reply = answer(exchange.getRequestHeaders().getFirst("SOAPAction"), exchange.getRequestBody().readAllBytes());
            } catch (Exception e) {
                status = 500;
                String message = e instanceof Fault ? e.getMessage() : e.toString();
                reply = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(message)
                        + "</faultstring><detail /></soap:Fault>");
            }
            send(exchange, status, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    static String answer(String soapAction, byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
        Element body = null;
        for (Element child : children(root)) {
            if ("Body".equals(child.getLocalName())) {
                body = child;
            }
        }
        if (body == null || children(body).isEmpty()) {
            throw new Fault("No SOAP Body in the request");
        }
        Element call = children(body).get(0);
        String op = call.getLocalName();
        if (!NS.equals(call.getNamespaceURI())) {
            throw new Fault("Operation " + op + " is not in namespace " + NS);
        }
        String action = soapAction == null ? "" : soapAction.replace("\"", "").trim();
        if (!action.isEmpty() && !action.equals(NS + op)) {
            throw new Fault("SOAPAction " + action + " does not name operation " + op);
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (Element param : children(call)) {
            if (NS.equals(param.getNamespaceURI())) {
                boolean nil = "true".equals(param.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"));
                params.put(param.getLocalName(), nil ? null : param.getTextContent());
            }
        }
        if (!params.containsKey("apikey")) {
            throw new Fault("Parameter apikey is missing");
        }
        String result;
        synchronized (StandInOrderService.class) {
            result = call(op, params);
        }
        return envelope("<" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result>" + escape(result) + "</" + op
                + "Result></" + op + "Response>");
    }

    static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) node);
            }
        }
        return list;
    }

    static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + content + "</soap:Body></soap:Envelope>";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A 16x16 PNG of one colour picked from the path, so different images look different. */
    static byte[] png(String path) throws IOException {
        int size = 16, rgb = 0x808080 ^ (path.hashCode() & 0x7F7F7F);
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int k = 0; k < raw.length; k++) {
            int column = k % (1 + size * 3);
            raw[k] = column == 0 ? 0 : (byte) (rgb >> (8 * (2 - (column - 1) % 3)));
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
            deflater.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        out.write(ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(name);
        out.write(content);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- operations ----

    static String call(String op, Map<String, String> p) {
        switch (op) {
            case "versionchecking": {
                String latest = data.versions.get(str(p, "packagename"));
                return latest != null && compareVersions(str(p, "usercurrentversion"), latest) < 0 ? "0" : "1";
            }
            case "UserLogin_All": {
                JsonArray rows = new JsonArray();
                for (User u : data.users) {
                    if (u.name.equalsIgnoreCase(str(p, "uname")) && u.password.equals(str(p, "Password"))) {
                        u.deviceId = str(p, "DeviceID");
                        u.deviceToken = str(p, "DeviceToken");
                        u.deviceType = str(p, "DeviceType");
                        JsonObject row = new JsonObject();
                        row.addProperty("UserId", u.UserId);
                        row.addProperty("BusinessUserID", data.business.BusinessUserID);
                        row.addProperty("BusinessBranchId", u.branch);
                        row.addProperty("BusinessTypeId", data.business.BusinessTypeId);
                        row.addProperty("UserTypeID", u.UserTypeID);
                        row.addProperty("UserName", u.UserName);
                        rows.add(row);
                    }
                }
                return GSON.toJson(rows);
            }
            case "Get_CustomerOrdersCountsByStatus_app": {
                List<Order> orders = branchOrders(num(p, "BusinessUserID"), num(p, "BusinessUserBranchID"));
                JsonArray counts = new JsonArray();
                counts.add(count(orders.size()));
                for (int status : STATUSES) {
                    counts.add(count((int) orders.stream().filter(o -> o.st == status).count()));
                }
                return GSON.toJson(counts);
            }
            case "get_BusinessBranchorderdetailsbyStatus":
            case "get_GetFinalOrdersByStatus_App":
            case "get_daysheetorderdetails": {
                boolean sheet = op.equals("get_daysheetorderdetails");
                int branch = num(p, sheet ? "BusinessUserBranchID" : "BusinessBranchId");
                LocalDate from = sheet ? day(p, "FromDate") : null, to = sheet ? day(p, "ToDate") : null;
                if (sheet && num(p, "BusinessTypeID") != data.business.BusinessTypeId) {
                    return "[]";
                }
                List<Order> list = new ArrayList<>();
                for (Order o : branchOrders(num(p, "BusinessUserID"), branch)) {
                    if (sheet ? !o.date.isBefore(from) && !o.date.isAfter(to) : o.st == num(p, "CustomerOrderStatusID")) {
                        list.add(o);
                    }
                }
                return orders(list, true);
            }
            case "UpdateOrderPickUpInchargeDetails": {
                Order o = order(num(p, "OrderDetailID"));
                User u = user(num(p, "UserID"));
                if (o.st != 1 && o.st != 7) {
                    throw new Fault("Order " + o.tx + " is " + statusName(o.st) + ", it cannot be picked");
                }
                o.pick = u.UserId;
                o.st = 7;
                return "Order " + o.tx + " is being picked by " + u.UserName;
            }
            case "get_orderItemdetailsbyOrderID":
            case "get_finalorderItemdetailsbyOrderID_Delivery": {
                boolean billed = op.endsWith("_Delivery");
                Order o = order(num(p, "OrderDetailID"));
                JsonArray items = new JsonArray();
                for (Line l : o.items) {
                    if (!billed || l.picked) {
                        items.add(item(o, l, billed));
                    }
                }
                return GSON.toJson(items);
            }
            case "ConfirmOrderBilling": {
                Order o = order(num(p, "OrderDetailsID"));
                if (o.st != 7) {
                    throw new Fault("Order " + o.tx + " is " + statusName(o.st) + ", not in picking");
                }
                if (!o.tx.equals(str(p, "TransactionId"))) {
                    throw new Fault("TransactionId " + str(p, "TransactionId") + " is not that of order " + o.tx);
                }
                // a short-picked line comes as a picked row and a row of the rest: the rows of a line add up
                Set<Line> met = new HashSet<>();
                for (JsonElement element : json(p, "OrderItemsjson").getAsJsonArray()) {
                    JsonObject row = element.getAsJsonObject();
                    Line l = line(o, row.get("ItemId").getAsInt(), row.has("MasterCartID") ? row.get("MasterCartID").getAsInt() : 0);
                    if (met.add(l)) {
                        l.picked = false;
                        l.pickedQty = 0;
                        l.rm = "";
                        l.price = l.total = null;
                    }
                    if ("1".equals(row.get("IsPicked").getAsString()) || "true".equals(row.get("IsPicked").getAsString())) {
                        l.picked = true;
                        l.pickedQty += row.get("Quantity").getAsInt();
                        l.price = row.get("Price").getAsDouble();
                        l.total = (l.total == null ? 0 : l.total) + row.get("Total").getAsDouble();
                    }
                    if (l.rm.isEmpty() && row.has("Remarks") && !"null".equals(row.get("Remarks").getAsString())) {
                        l.rm = row.get("Remarks").getAsString();
                    }
                    if ("KG".equalsIgnoreCase(product(l.i).uom) && row.has("MinPurchase")) {
                        l.weight = row.get("MinPurchase").getAsDouble();
                    }
                }
                if (o.pick == null) {
                    o.pick = user(num(p, "UserID")).UserId;
                }
                o.st = 8;
                return "Order " + o.tx + " picking completed";
            }
            case "get_BranchDeliverySources": {
                JsonArray list = new JsonArray();
                for (Source s : data.deliverySources) {
                    if (s.branch == num(p, "BusinessBranchID")) {
                        list.add(object("DeliverySourceID", s.DeliverySourceID, "DeliverySourceName", s.DeliverySourceName,
                                "DeliverySourceCode", s.DeliverySourceCode));
                    }
                }
                return GSON.toJson(list);
            }
            case "ConfirmOrderShipmentNew": {
                Order o = order(num(p, "OrderDetailsID"));
                String bill = str(p, "BillingOrderID") == null ? "" : str(p, "BillingOrderID").trim();
                double amount;
                try {
                    amount = Double.parseDouble(str(p, "FinalBillAmount"));
                } catch (RuntimeException e) {
                    amount = 0;
                }
                Source source = null;
                for (Source s : data.deliverySources) {
                    if (s.DeliverySourceID == num(p, "DeliverySourceID") && s.branch == o.branch) {
                        source = s;
                    }
                }
                String why = o.st != 5 ? "Order " + o.tx + " is " + statusName(o.st) + ", not billing completed"
                        : bill.isEmpty() ? "Bill number is missing" : amount <= 0 ? "Bill amount is not valid"
                        : source == null ? "Delivery source is not one of the branch" : null;
                if (why == null) {
                    o.bill = bill;
                    o.amt = amount;
                    o.dsrc = source.DeliverySourceID;
                    o.st = 2;
                }
                JsonArray reply = new JsonArray();
                reply.add(object("Status", why == null ? 1 : 0, "Message", why != null ? why
                        : "Order " + o.tx + " is ready to dispatch with bill " + bill + " by " + source.DeliverySourceName));
                return GSON.toJson(reply);
            }
            case "get_GetFinalOrdersByStatus_DeliveryApp": {
                int status = num(p, "CustomerOrderStatusID");
                List<Order> list = new ArrayList<>();
                // with the branch's orders out for delivery, whoever has them (the app shows each one's name)
                for (Order o : branchOrders(num(p, "BusinessUserID"), num(p, "BusinessBranchId"))) {
                    if (o.st == status || o.st == 9) {
                        list.add(o);
                    }
                }
                return orders(list, false);
            }
            case "UpdateOrderDeliveryBoyDetails": {
                Order o = order(num(p, "OrderDetailID"));
                User u = user(num(p, "UserID"));
                if (o.st != 2 && !(o.st == 9 && o.dlv != null && o.dlv == u.UserId)) {
                    throw new Fault("Order " + o.tx + " is " + statusName(o.st) + ", it cannot go out for delivery");
                }
                o.dlv = u.UserId;
                o.st = 9;
                return "Order " + o.tx + " is out for delivery with " + u.UserName;
            }
            case "Insert_orderacknowledgementdetails": {
                Order o = order(num(p, "OrderDetailID"));
                if (o.st != 9) {
                    throw new Fault("Order " + o.tx + " is " + statusName(o.st) + ", not out for delivery");
                }
                LocalDateTime at;
                try {
                    at = LocalDateTime.parse(str(p, "DeliveryDateTime"), DELIVERED);
                } catch (RuntimeException e) {
                    throw new Fault("DeliveryDateTime " + str(p, "DeliveryDateTime") + " is not dd MMM yyyy HH:mm:ss");
                }
                for (User u : data.users) {
                    if (o.dlv == null && u.UserName.equalsIgnoreCase(str(p, "DeliveredBy"))) {
                        o.dlv = u.UserId;
                    }
                }
                if (p.containsKey("OrderItemsjson")) {
                    for (Line l : o.items) {
                        l.returnedQty = 0;
                    }
                    for (JsonElement element : json(p, "OrderItemsjson").getAsJsonArray()) {
                        JsonObject row = element.getAsJsonObject();
                        String isReturn = row.get("IsReturn").getAsString();
                        if ("1".equals(isReturn) || "true".equalsIgnoreCase(isReturn)) {
                            line(o, row.get("ItemId").getAsInt(), row.has("MasterCartID") ? row.get("MasterCartID").getAsInt() : 0)
                                    .returnedQty += row.get("Quantity").getAsInt();
                        }
                    }
                    o.pay.clear();
                    for (JsonElement element : json(p, "OrderPaymentsjson").getAsJsonArray()) {
                        JsonObject row = element.getAsJsonObject();
                        Pay pay = new Pay();
                        pay.m = row.get("DeliveryPaymentMode").getAsString();
                        pay.d = row.has("DeliveryPaymentModeDetails") ? row.get("DeliveryPaymentModeDetails").getAsString() : "";
                        pay.a = row.get("Amount").getAsDouble();
                        o.pay.add(pay);
                    }
                    o.deliveryTotal = amount(p, "Delivery_Total");
                    o.deliveryBill = amount(p, "Delivery_TotalBillAmount");
                    o.deliveryRound = amount(p, "Delivery_TotalBillAmount_Round");
                } else {
                    o.deliveryTotal = o.deliveryBill = o.amt == null ? billedTotal(o) : o.amt;
                    o.deliveryRound = Math.round(o.deliveryBill);
                }
                o.deliveredAt = at;
                o.st = 4;
                return "Order " + o.tx + " delivered";
            }
            case "GET_TenderDenominations": {
                JsonArray list = new JsonArray();
                for (int amount : data.tenders.getOrDefault(str(p, "TenderName"), new ArrayList<>())) {
                    list.add(object("TenderAmount", amount));
                }
                return GSON.toJson(list);
            }
            case "get_DeliveryBoyReport_App": {
                List<Order> list = deliveries(num(p, "DeliveryBoyID"), day(p, "date"), 0);
                return orders(list, true);
            }
            case "get_DeliveryHourSlots": {
                JsonArray list = new JsonArray();
                for (HourSlot slot : data.hourSlots) {
                    if (!deliveries(num(p, "DeliveryBoyID"), day(p, "Date"), slot.HourSlotID).isEmpty()) {
                        list.add(object("HourSlotID", slot.HourSlotID, "SlotName", slot.SlotName));
                    }
                }
                return GSON.toJson(list);
            }
            case "get_DeliveryBoyDaySummaryReport": {
                double bill = 0, round = 0;
                StringBuilder pending = new StringBuilder();
                Map<String, Double> modes = new TreeMap<>();
                List<Order> list = deliveries(num(p, "DeliveryBoyID"), day(p, "Date"), num(p, "HourSlotID"));
                for (Order o : list) {
                    bill += o.deliveryBill;
                    round += o.deliveryRound;
                    if (!assets(o, true).isEmpty()) {
                        pending.append(pending.length() > 0 ? "<br>" : "").append(o.tx).append(" - ").append(assets(o, true));
                    }
                    for (Pay pay : o.pay) {
                        modes.merge(pay.m, pay.a, Double::sum);
                    }
                }
                JsonArray overAll = new JsonArray();
                overAll.add(object("Delivery_TotalBillAmount", money(bill), "Delivery_TotalBillAmount_Round", money(round),
                        "NoOrders", String.valueOf(list.size()), "PendingAssets", pending.toString()));
                JsonArray paymentModes = new JsonArray();
                modes.forEach((mode, sum) -> paymentModes.add(object("DeliveryPaymentMode", mode, "Amount", money(sum))));
                JsonObject summary = new JsonObject();
                summary.add("OverAll", overAll);
                summary.add("PaymentModes", paymentModes);
                return GSON.toJson(summary);
            }
            case "get_ReturnAllPendingAssets": {
                int returned = 0;
                for (Order o : deliveries(num(p, "DeliveryBoyID"), day(p, "Date"), num(p, "HourSlotID"))) {
                    if (!assets(o, true).isEmpty()) {
                        o.returned.putAll(o.carried);
                        returned++;
                    }
                }
                return returned == 0 ? "No pending assets to return" : "Pending assets of " + returned + " order(s) returned";
            }
            case "get_DeliveryBoys": {
                JsonArray list = new JsonArray();
                for (User u : data.users) {
                    if (u.UserTypeID == 3 && u.branch == num(p, "BusinessBranchID")) {
                        list.add(object("UserID", u.UserId, "Name", u.UserName));
                    }
                }
                return GSON.toJson(list);
            }
            case "get_DeliveryBoyOrderDetails":
            case "get_DeliveredOrderDetails": {
                boolean delivered = op.equals("get_DeliveredOrderDetails");
                JsonArray list = new JsonArray();
                for (Order o : data.orders) {
                    boolean wanted = delivered ? (o.st == 4 || o.st == 3) && !assets(o, false).isEmpty() : o.st == 9;
                    if (wanted && o.branch == num(p, "BusinessBranchID") && o.dlv != null && o.dlv == num(p, "DeliveryBoyID")) {
                        list.add(object("OrderDetailID", o.id, "TransactionId", o.tx));
                    }
                }
                return GSON.toJson(list);
            }
            case "get_CarriedAssets": {
                Order o = order(num(p, "Picker_CustomerOrderDetailsID"));
                JsonArray list = new JsonArray();
                for (Asset a : data.assetKinds) {
                    list.add(object("AssetID", a.AssetID, "AssetName", a.AssetName, "AssetValue", o.carried.getOrDefault(a.AssetID, 0)));
                }
                return GSON.toJson(list);
            }
            case "Insert_CarriedAssets": {
                Order o = order(num(p, "CustomerOrderDetailsID"));
                User u = user(num(p, "DeliveryBoyID"));
                if (!o.tx.equals(str(p, "TransactionId"))) {
                    throw new Fault("TransactionId " + str(p, "TransactionId") + " is not that of order " + o.tx);
                }
                for (JsonElement element : json(p, "AssetNameJSON").getAsJsonArray()) {
                    JsonObject row = element.getAsJsonObject();
                    o.carried.put(row.get("AssetID").getAsInt(), row.get("AssetValue").getAsInt());
                }
                o.dlv = o.dlv == null ? u.UserId : o.dlv;
                return "Assets recorded for order " + o.tx + ": " + assets(o, false);
            }
            case "get_CarriedAssetsDetails": {
                Order o = order(num(p, "CustomerOrderDetailsID"));
                JsonArray list = new JsonArray();
                for (Asset a : data.assetKinds) {
                    if (o.carried.getOrDefault(a.AssetID, 0) > 0) {
                        list.add(object("AssetID", a.AssetID, "AssetName", a.AssetName, "AssetValue", o.carried.get(a.AssetID),
                                "ReturnAssetValue", o.returned.getOrDefault(a.AssetID, 0), "CustomerOrderStatusID", o.st,
                                "CustomerOrderStatus", statusName(o.st), "PaymentDetails", payments(o)));
                    }
                }
                return GSON.toJson(list);
            }
            case "get_Return_CarriedAssetsDetails": {
                Order o = order(num(p, "CustomerOrderDetailsID"));
                for (JsonElement element : json(p, "AssetsJSON").getAsJsonArray()) {
                    JsonObject row = element.getAsJsonObject();
                    o.returned.put(row.get("AssetID").getAsInt(), row.get("ReturnAssetValue").getAsInt());
                }
                String pending = assets(o, true);
                return "Returned assets recorded for order " + o.tx + (pending.isEmpty() ? "" : "; pending " + pending);
            }
            default:
                throw new Fault("Unknown operation " + op);
        }
    }

    // ---- records ----

    static String orders(List<Order> list, boolean withDistance) {
        JsonArray rows = new JsonArray();
        for (Order o : list) {
            JsonObject row = order(o, rows.size() + 1);
            if (!withDistance) {
                row.remove("Distance");
            }
            rows.add(row);
        }
        return GSON.toJson(rows);
    }

    /** Every key any ORDER reader of the app takes, computed from the order. */
    static JsonObject order(Order o, int sno) {
        JsonObject c = data.customers.get(o.cust), j = c.deepCopy();
        Branch b = branch(o.branch);
        String slot = data.slots.get(o.slot), placed = STAMP.format(o.date.minusDays(1).atTime(18, o.id % 60));
        int subtotal = (int) Math.round(o.items.stream().mapToDouble(l -> lineTotal(l, false)).sum());
        LocalDateTime start = o.date.atTime(LocalTime.parse(slot.substring(0, 8), format("hh:mm a")));
        boolean active = o.st != 4 && o.st != 3, late = active && LocalDateTime.now().isAfter(start);
        j.addProperty("BusinessName", data.business.BusinessName);
        j.addProperty("BusinessTypeName", data.business.BusinessTypeName);
        j.addProperty("BusinessBranchName", b.BusinessBranchName);
        j.addProperty("StoreBranchEmail", b.StoreBranchEmail);
        j.addProperty("StoreBranchPhone", b.StoreBranchPhone);
        j.addProperty("StoreBranchPincode", b.StoreBranchPincode);
        j.addProperty("CreatedDate", placed);
        j.addProperty("orderdate", placed);
        j.addProperty("CustomerOrderSource", o.src);
        j.addProperty("CustomerRemarks", o.cr);
        j.addProperty("Remarks", o.remarks);
        j.addProperty("ShipmentId", o.bill == null ? "" : o.bill);
        j.addProperty("Deliverydate", DAY.format(o.date));
        j.addProperty("DeliverySlot", slot);
        j.addProperty("DeliverySlot1", DAY.format(o.date) + "(" + slot + ")");
        j.addProperty("DeliveryCharges", charges(o));
        j.addProperty("DeliveryPinNo", 1000 + (o.id * 7919) % 9000);
        j.addProperty("NoofItems", o.items.size());
        j.addProperty("OrderDetailID", o.id);
        j.addProperty("TransactionId", o.tx);
        j.addProperty("PaymentModeID", o.pm);
        j.addProperty("PaymentMode", o.pm == 1 ? "Cash On Delivery" : "Online Payment");
        j.addProperty("sno", sno);
        j.addProperty("CustomerOrderStatusID", o.st);
        j.addProperty("status1", statusName(o.st));
        j.addProperty("Tax", 0);
        j.addProperty("VATPercentage", 0);
        j.addProperty("subtotal", subtotal);
        j.addProperty("Total", (double) subtotal + charges(o));
        j.addProperty("Distance", distance(b, c));
        j.addProperty("UserName_PickUp", o.pick == null ? null : user(o.pick).UserName);
        j.addProperty("UserName_Delivery", o.dlv == null ? null : user(o.dlv).UserName);
        j.addProperty("PickCellRed", late ? 1 : 0);
        j.addProperty("PickCellYellow", active && !late && LocalDateTime.now().plusHours(2).isAfter(start) ? 1 : 0);
        j.addProperty("QRCode", "~\\QR\\" + o.tx + ".png");
        j.addProperty("CarriedAssetCount", (int) o.carried.values().stream().filter(n -> n > 0).count());
        j.addProperty("CarriedAssets", assets(o, false));
        j.addProperty("PendingAssets", assets(o, true));
        j.addProperty("Delv_Latitude", c.get("Latitude").getAsString());
        j.addProperty("Delv_Langitude", c.get("Langitude").getAsString());
        j.addProperty("Delv_Locality", c.get("Locatity").getAsString());
        j.addProperty("VoucherLimitFrom", o.minBill);
        j.addProperty("MinBillAmount", o.minBill);
        j.addProperty("CouponCode", o.coupon);
        j.addProperty("CouponValue", o.couponValue);
        j.addProperty("AmountPaidOnline", o.pm == 1 ? 0.0 : (double) subtotal + charges(o));
        j.addProperty("DeliveryPaymentMode", payments(o));
        j.addProperty("Delivery_TotalBillAmount_Round", o.deliveryRound);
        return j;
    }

    /** One ITEM: as ordered, or (billed) as picked. */
    static JsonObject item(Order o, Line l, boolean billed) {
        Product p = product(l.i);
        Line master = l.free > 0 ? o.items.get(l.free - 1) : null, free = null;
        for (Line other : o.items) {
            free = other.free > 0 && o.items.get(other.free - 1) == l ? other : free;
        }
        int offerId = l.offer > 0 ? l.offer : free != null ? free.offer : 0;
        Offer offer = data.offers.stream().filter(f -> f.id == offerId).findFirst().orElse(null);
        boolean kg = "KG".equalsIgnoreCase(p.uom);
        int quantity = billed ? l.pickedQty : l.q;
        JsonObject j = new JsonObject();
        j.addProperty("ItemId", p.id);
        j.addProperty("ItemName", p.name);
        j.addProperty("Description", p.desc);
        j.addProperty("BarCode", p.bc);
        j.addProperty("PickingCatName", p.cat);
        j.addProperty("ImagePath", "~\\Images\\" + (p.img != null ? p.img : p.id + ".jpg"));
        j.addProperty("PlanoLabel", p.plano);
        j.addProperty("ItemMRPs", p.mrp);
        j.addProperty("SKUCode", p.sku);
        j.addProperty("UOM", p.uom);
        j.addProperty("MinPurchase", p.min);
        j.addProperty("MinPurchase_cust", kg ? l.weight : p.min);
        j.addProperty("MinPurchaseDisp", p.disp);
        j.addProperty("Price", billed && l.price != null ? l.price : p.price);
        j.addProperty("Quantity", quantity);
        // the app reads Discount as the unit price after discount (Quantity x Discount = Total)
        j.addProperty("Discount", l.free > 0 ? round2(p.price * quantity) : quantity > 0 ? round2(lineTotal(l, billed) / quantity) : 0);
        j.addProperty("Total", lineTotal(l, billed));
        j.addProperty("CartID", l.cartId);
        j.addProperty("MasterCartID", master == null ? 0 : master.cartId);
        j.addProperty("MasterItemName", master == null ? "" : product(master.i).name);
        j.addProperty("FreeItemName", free == null ? "" : product(free.i).name);
        j.addProperty("OfferID", offerId);
        j.addProperty("OfferDescription", offer == null ? "" : offer.desc);
        j.addProperty("OfferQty", offer == null ? 0 : offer.get);
        j.addProperty("PurchaseQty", offer == null ? 0 : offer.buy);
        j.addProperty("AvailedOffer", offer == null ? 0 : 1);
        j.addProperty("isgroupoffer", 0);
        j.addProperty("GroupNo", 0);
        j.addProperty("IsPicked", l.picked);
        j.addProperty("Remarks", l.rm);
        return j;
    }

    static double lineTotal(Line l, boolean billed) {
        if (billed && l.total != null) {
            return l.total;
        }
        Product p = product(l.i);
        int quantity = billed ? l.pickedQty : l.q;
        double gross = p.price * quantity * ("KG".equalsIgnoreCase(p.uom) ? (billed ? l.weight : p.min) : 1);
        return l.free > 0 ? 0 : round2(gross - (quantity > 0 ? l.d : 0));
    }

    static int charges(Order o) {
        return o.items.stream().mapToDouble(l -> lineTotal(l, false)).sum() < 500 ? 30 : 0;
    }

    static double billedTotal(Order o) {
        return round2(o.items.stream().mapToDouble(l -> lineTotal(l, true)).sum() + charges(o));
    }

    /** "Tray: 2, Box: 1" of the carried assets, or (pending) of those not yet returned. */
    static String assets(Order o, boolean pending) {
        StringBuilder text = new StringBuilder();
        for (Asset a : data.assetKinds) {
            int n = o.carried.getOrDefault(a.AssetID, 0) - (pending ? o.returned.getOrDefault(a.AssetID, 0) : 0);
            if (n > 0) {
                text.append(text.length() > 0 ? ", " : "").append(a.AssetName).append(": ").append(n);
            }
        }
        return text.toString();
    }

    static String payments(Order o) {
        StringBuilder html = new StringBuilder();
        for (Pay pay : o.pay) {
            html.append(html.length() > 0 ? "<br>" : "").append(pay.m).append(": ").append(money(pay.a))
                    .append(pay.d == null || pay.d.isEmpty() ? "" : " (" + pay.d + ")");
        }
        return html.toString();
    }

    /** The delivery person's deliveries of that day, in one hour slot (0 = all). */
    static List<Order> deliveries(int userId, LocalDate day, int hourSlotId) {
        List<Order> list = new ArrayList<>();
        for (Order o : data.orders) {
            if (o.st == 4 && o.dlv != null && o.dlv == userId && o.deliveredAt.toLocalDate().equals(day)) {
                int hour = o.deliveredAt.getHour();
                if (hourSlotId == 0 || data.hourSlots.stream().anyMatch(s -> s.HourSlotID == hourSlotId && s.from <= hour && hour < s.to)) {
                    list.add(o);
                }
            }
        }
        return list;
    }

    static double distance(Branch b, JsonObject customer) {
        double lat1 = Math.toRadians(b.lat), lat2 = Math.toRadians(customer.get("Latitude").getAsDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(customer.get("Langitude").getAsDouble() - b.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return round2(2 * 6371 * Math.asin(Math.sqrt(h)));
    }

    // ---- lookups and small helpers ----

    static List<Order> branchOrders(int businessUserId, int branchId) {
        List<Order> list = new ArrayList<>();
        for (Order o : data.orders) {
            if (businessUserId == data.business.BusinessUserID && o.branch == branchId) {
                list.add(o);
            }
        }
        return list;
    }

    static Order order(int id) {
        return data.orders.stream().filter(o -> o.id == id).findFirst().orElseThrow(() -> new Fault("No order " + id));
    }

    static User user(int id) {
        return data.users.stream().filter(u -> u.UserId == id).findFirst().orElseThrow(() -> new Fault("No user " + id));
    }

    static Branch branch(int id) {
        return data.branches.stream().filter(b -> b.id == id).findFirst().orElseThrow(() -> new Fault("No branch " + id));
    }

    static Product product(int id) {
        return data.products.stream().filter(p -> p.id == id).findFirst().orElseThrow(() -> new Fault("No item " + id));
    }

    static Line line(Order o, int itemId, int masterCartId) {
        Line found = null;
        for (Line l : o.items) {
            int master = l.free > 0 ? o.items.get(l.free - 1).cartId : 0;
            if (l.i == itemId && (found == null || master == masterCartId)) {
                found = l;
            }
        }
        if (found == null) {
            throw new Fault("Order " + o.tx + " has no item " + itemId);
        }
        return found;
    }

    static String statusName(int status) {
        switch (status) {
            case 1: return "Confirmed";
            case 7: return "In Picking";
            case 8: return "Picking Completed";
            case 5: return "Billing Completed";
            case 2: return "Ready To Dispatch";
            case 9: return "Out For Delivery";
            case 4: return "Delivered";
            case 3: return "Cancelled";
            default: return "Unknown";
        }
    }

    static JsonObject count(int n) {
        return object("OrdersCount", n);
    }

    /** A JSON object from name, value pairs (numbers and strings). */
    static JsonObject object(Object... pairs) {
        JsonObject j = new JsonObject();
        for (int k = 0; k < pairs.length; k += 2) {
            if (pairs[k + 1] instanceof Number) {
                j.addProperty((String) pairs[k], (Number) pairs[k + 1]);
            } else {
                j.addProperty((String) pairs[k], (String) pairs[k + 1]);
            }
        }
        return j;
    }

    static String str(Map<String, String> p, String name) {
        if (!p.containsKey(name)) {
            throw new Fault("Parameter " + name + " is missing");
        }
        return p.get(name);
    }

    static int num(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(str(p, name).trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new Fault("Parameter " + name + " is not a whole number: " + p.get(name));
        }
    }

    static double amount(Map<String, String> p, String name) {
        try {
            return Double.parseDouble(str(p, name).trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new Fault("Parameter " + name + " is not a number: " + p.get(name));
        }
    }

    static JsonElement json(Map<String, String> p, String name) {
        try {
            return JsonParser.parseString(str(p, name));
        } catch (RuntimeException e) {
            throw new Fault("Parameter " + name + " is not JSON: " + e.getMessage());
        }
    }

    static LocalDate day(Map<String, String> p, String name) {
        for (DateTimeFormatter f : DAY_INPUTS) {
            try {
                return LocalDate.parse(str(p, name).trim(), f);
            } catch (RuntimeException e) {
                // try the next format
            }
        }
        throw new Fault("Parameter " + name + " is not a date: " + p.get(name));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int m = k < x.length ? Integer.parseInt("0" + x[k].replaceAll("\\D", "")) : 0;
            int n = k < y.length ? Integer.parseInt("0" + y[k].replaceAll("\\D", "")) : 0;
            if (m != n) {
                return Integer.compare(m, n);
            }
        }
        return 0;
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static DateTimeFormatter format(String pattern) {
        return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern).toFormatter(Locale.US);
    }
}
