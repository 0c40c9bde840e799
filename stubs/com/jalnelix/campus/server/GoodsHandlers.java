package com.jalnelix.campus.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the campus backend stand-in: the campusserver item.* calls (a shop's goods and their
 * categories) and the picture uploads they refer to. Goods start from seed-goods.json, by seller id.
 * An item is on sale (status 1) or off the shelf (2); "sold out" lists items on sale with no stock.
 * The first category of a shop is fixed: it is never renamed, deleted or moved.
 */
public class GoodsHandlers {
    static final int MAX_CATES = 30;
    static final int MAX_NAME = 20;

    /** One shop's goods: items by id in the order made, categories in their order. */
    static class Goods {
        final Map<String, JSONObject> items = new LinkedHashMap<>();
        final List<JSONObject> cates = new ArrayList<>();
        long nextId = 1;
    }

    static Map<String, Goods> load(Path seedFile) throws IOException {
        Map<String, Goods> shops = new ConcurrentHashMap<>();
        JSONObject seed = JSON.parseObject(Store.seedText(seedFile));
        for (String sellerId : seed.keySet()) {
            Goods goods = new Goods();
            JSONObject shop = seed.getJSONObject(sellerId);
            for (Object name : shop.getJSONArray("cates")) {
                newCate(goods, (String) name);
            }
            for (Object o : shop.getJSONArray("items")) {
                JSONObject item = (JSONObject) o;
                JSONArray cateIds = new JSONArray();
                for (Object name : item.getJSONArray("cateNames")) {
                    for (JSONObject cate : goods.cates) {
                        if (cate.getString("cateName").equals(name)) cateIds.add(cate.getLongValue("cateId"));
                    }
                }
                item.remove("cateNames");
                item.put("cateIds", cateIds);
                item.put("itemId", String.valueOf(goods.nextId++));
                goods.items.put(item.getString("itemId"), item);
            }
            shops.put(sellerId, goods);
        }
        return shops;
    }

    static void register(Map<String, ApiHandler> handlers) {
        handlers.put("campusserver/item.getItemList", call -> {
            Goods goods = goods(call);
            int status = call.request.getIntValue("itemStatus");
            Long cateId = call.request.getLong("cateId");
            List<JSONObject> found = new ArrayList<>();
            synchronized (goods) {
                for (JSONObject item : goods.items.values()) {
                    boolean onSale = item.getIntValue("status") == 1;
                    boolean inStock = item.getLongValue("itemStock") > 0;
                    boolean listed = status == 1 ? onSale && inStock : status == 3 ? onSale && !inStock : !onSale;
                    if (listed && (cateId == null || item.getJSONArray("cateIds").contains(cateId))) {
                        found.add(0, view(goods, item));
                    }
                }
            }
            return page(found, call.request);
        });
        handlers.put("campusserver/item.chageItemStatus", call -> {
            Goods goods = goods(call);
            int status = call.request.getIntValue("changeItemStatus");
            if (status != 1 && status != 2) {
                throw new ApiError(3002, 0, "bad changeItemStatus " + status, "参数错误");
            }
            synchronized (goods) {
                List<JSONObject> items = new ArrayList<>();
                for (Object id : list(call.request, "itemIds")) {
                    items.add(item(goods, (String) id));
                }
                for (JSONObject item : items) {
                    item.put("status", status);
                }
            }
            return true;
        });
        handlers.put("campusserver/item.deleteItem", call -> {
            Goods goods = goods(call);
            synchronized (goods) {
                goods.items.remove(item(goods, call.request.getString("itemId")).getString("itemId"));
            }
            return true;
        });
        handlers.put("campusserver/item.getCatesByShop", call -> {
            Goods goods = goods(call);
            List<JSONObject> cates = new ArrayList<>();
            synchronized (goods) {
                for (JSONObject cate : goods.cates) {
                    cates.add(cateView(goods, cate));
                }
            }
            return page(cates, call.request);
        });
        handlers.put("campusserver/item.addCate", call -> {
            Goods goods = goods(call);
            synchronized (goods) {
                if (goods.cates.size() >= MAX_CATES) {
                    throw new ApiError(3011, 0, "too many categories", "分类条目已达上限~");
                }
                return cateView(goods, newCate(goods, checkName(goods, call.request.getString("cateName"), -1)));
            }
        });
        handlers.put("campusserver/item.editCate", call -> {
            Goods goods = goods(call);
            synchronized (goods) {
                JSONObject cate = movableCate(goods, call.request.getLongValue("cateId"));
                cate.put("cateName", checkName(goods, call.request.getString("cateName"), cate.getLongValue("cateId")));
            }
            return true;
        });
        handlers.put("campusserver/item.deleteCate", call -> {
            Goods goods = goods(call);
            synchronized (goods) {
                JSONObject cate = movableCate(goods, call.request.getLongValue("cateId"));
                goods.cates.remove(cate);
                for (JSONObject item : goods.items.values()) {
                    item.getJSONArray("cateIds").remove(cate.getLong("cateId"));
                }
            }
            return true;
        });
        handlers.put("campusserver/item.sortCate", call -> {
            Goods goods = goods(call);
            synchronized (goods) {
                JSONArray order = list(call.request, "cates");
                List<JSONObject> sorted = new ArrayList<>();
                sorted.add(goods.cates.get(0));
                for (int i = 0; i < order.size(); i++) {
                    JSONObject cate = movableCate(goods, order.getJSONObject(i).getLongValue("cateId"));
                    if (sorted.contains(cate)) {
                        throw new ApiError(3013, 0, "category listed twice", "分类顺序有误");
                    }
                    sorted.add(cate);
                }
                if (sorted.size() != goods.cates.size()) {
                    throw new ApiError(3013, 0, "order lacks categories", "分类顺序有误");
                }
                goods.cates.clear();
                goods.cates.addAll(sorted);
            }
            return true;
        });
        handlers.put("campusserver/item.setCateForItemList", call -> {
            Goods goods = goods(call);
            synchronized (goods) {
                JSONArray cateIds = cateIds(goods, list(call.request, "cateIds"));
                if (cateIds.isEmpty()) {
                    throw new ApiError(3002, 0, "no categories", "请至少选择一个分类");
                }
                for (Object id : list(call.request, "itemIds")) {
                    item(goods, (String) id).put("cateIds", new JSONArray(new ArrayList<>(cateIds)));
                }
            }
            return true;
        });
        handlers.put("campusserver/item.addItem", call -> {
            Goods goods = goods(call);
            synchronized (goods) {
                JSONObject item = new JSONObject();
                item.put("itemId", String.valueOf(goods.nextId++));
                item.put("status", 1);
                item.put("itemSold", 0);
                item.put("cateIds", cateIds(goods, call.request.getJSONArray("cateIds")));
                fill(item, call.request);
                goods.items.put(item.getString("itemId"), item);
            }
            return true;
        });
        handlers.put("campusserver/item.editItem", call -> {
            Goods goods = goods(call);
            synchronized (goods) {
                JSONObject item = item(goods, call.request.getString("itemId"));
                JSONArray add = cateIds(goods, call.request.getJSONArray("cateIds"));
                JSONObject edited = new JSONObject(new LinkedHashMap<>(item));
                fill(edited, call.request);
                item.putAll(edited);
                JSONArray cateIds = item.getJSONArray("cateIds");
                cateIds.removeAll(list(call.request, "cateRemoveIds").toJavaList(Long.class));
                for (Object id : add) {
                    if (!cateIds.contains(id)) cateIds.add(id);
                }
            }
            return true;
        });
        handlers.put("campusserver/item.getItemCates", call -> {
            Goods goods = goods(call);
            List<JSONObject> cates = new ArrayList<>();
            synchronized (goods) {
                JSONArray ids = item(goods, call.request.getString("itemId")).getJSONArray("cateIds");
                for (JSONObject cate : goods.cates) {
                    if (ids.contains(cate.getLong("cateId"))) cates.add(cateView(goods, cate));
                }
            }
            return cates;
        });
    }

    private static Goods goods(Call call) throws ApiError {
        return call.store.goods.computeIfAbsent(call.requireUser().sellerId, id -> new Goods());
    }

    private static JSONArray list(JSONObject request, String key) {
        JSONArray list = request.getJSONArray(key);
        return list == null ? new JSONArray() : list;
    }

    /** 1-based pages of pageSize (30 when not sent); always an array. */
    private static List<JSONObject> page(List<JSONObject> all, JSONObject request) {
        int size = request.containsKey("pageSize") ? request.getIntValue("pageSize") : 30;
        int from = Math.max(0, (Math.max(1, request.getIntValue("page")) - 1) * size);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + Math.max(size, 0), all.size())));
    }

    private static JSONObject item(Goods goods, String itemId) throws ApiError {
        JSONObject item = itemId == null ? null : goods.items.get(itemId);
        if (item == null) {
            throw new ApiError(3001, 0, "no item " + itemId, "商品不存在");
        }
        return item;
    }

    private static JSONObject newCate(Goods goods, String name) {
        JSONObject cate = new JSONObject();
        cate.put("cateId", goods.nextId++);
        cate.put("cateName", name);
        goods.cates.add(cate);
        return cate;
    }

    /** A category other than the fixed first one. */
    private static JSONObject movableCate(Goods goods, long cateId) throws ApiError {
        for (int i = 1; i < goods.cates.size(); i++) {
            if (goods.cates.get(i).getLongValue("cateId") == cateId) return goods.cates.get(i);
        }
        throw new ApiError(3012, 0, "no category " + cateId, !goods.cates.isEmpty() && cateId == goods.cates.get(0).getLongValue("cateId")
                ? "默认分类不能修改" : "分类不存在");
    }

    /** The trimmed name, if it is not empty, not over 20 characters and no other category has it. */
    private static String checkName(Goods goods, String name, long ownId) throws ApiError {
        name = name == null ? "" : name.trim();
        if (name.isEmpty()) {
            throw new ApiError(3010, 0, "empty name", "名字不能为空!");
        }
        if (name.length() > MAX_NAME) {
            throw new ApiError(3010, 0, "name too long", "名字长度不能超过20!");
        }
        for (JSONObject cate : goods.cates) {
            if (cate.getString("cateName").equals(name) && cate.getLongValue("cateId") != ownId) {
                throw new ApiError(3010, 0, "name taken", "该名字已存在!");
            }
        }
        return name;
    }

    private static JSONArray cateIds(Goods goods, JSONArray ids) throws ApiError {
        JSONArray known = new JSONArray();
        for (Object id : ids == null ? new JSONArray() : ids) {
            long cateId = ((Number) id).longValue();
            boolean found = false;
            for (JSONObject cate : goods.cates) {
                found |= cate.getLongValue("cateId") == cateId;
            }
            if (!found) {
                throw new ApiError(3012, 0, "no category " + cateId, "分类不存在");
            }
            if (!known.contains(cateId)) known.add(cateId);
        }
        return known;
    }

    /** Title, price, stock, pictures and models of an add/edit request, checked. */
    private static void fill(JSONObject item, JSONObject request) throws ApiError {
        String title = request.getString("itemTitle");
        if (title == null || title.trim().isEmpty()) {
            throw new ApiError(3020, 0, "empty title", "请填写商品标题");
        }
        JSONArray imgs = list(request, "itemImgs");
        for (Object img : imgs) {
            if (!(img instanceof String) || !((String) img).startsWith("http")) {
                throw new ApiError(3021, 0, "picture not uploaded: " + img, "图片上传失败，请重试");
            }
        }
        JSONArray skus = new JSONArray();
        String price = request.getString("itemPrice");
        long stock = request.getLongValue("itemStock");
        if (request.getBooleanValue("itemIsSku")) {
            BigDecimal lowest = null;
            stock = 0;
            for (Object o : list(request, "itemSkuInfoDOs")) {
                JSONObject sku = (JSONObject) o;
                if (sku.getString("skuTitle") == null || sku.getString("skuTitle").trim().isEmpty()) {
                    throw new ApiError(3022, 0, "empty sku title", "请填写型号");
                }
                BigDecimal skuPrice = price(sku.getString("skuPrice"));
                lowest = lowest == null || skuPrice.compareTo(lowest) < 0 ? skuPrice : lowest;
                stock += stock(sku.getLongValue("skuStock"));
                if (sku.getLong("skuId") == null) sku.put("skuId", System.nanoTime());
                skus.add(sku);
            }
            if (lowest == null) {
                throw new ApiError(3022, 0, "no skus", "请填写型号");
            }
            price = lowest.toPlainString();
        } else {
            price = price(price).toPlainString();
        }
        item.put("itemTitle", title);
        item.put("itemPrice", price);
        item.put("itemStock", stock(stock));
        item.put("itemImgs", imgs);
        item.put("itemIsSku", !skus.isEmpty());
        item.put("itemSkuInfoDOs", skus);
    }

    private static BigDecimal price(String text) throws ApiError {
        try {
            BigDecimal price = new BigDecimal(text.trim());
            if (price.signum() > 0 && price.scale() <= 2) return price;
        } catch (RuntimeException notANumber) {
            // refused below
        }
        throw new ApiError(3023, 0, "bad price " + text, "请填写正确的价格");
    }

    private static long stock(long stock) throws ApiError {
        if (stock < 0) {
            throw new ApiError(3024, 0, "bad stock " + stock, "请填写正确的库存");
        }
        return stock;
    }

    /** An item as item.getItemList sends it. */
    private static JSONObject view(Goods goods, JSONObject item) {
        JSONObject view = new JSONObject();
        for (String key : new String[]{"itemId", "itemTitle", "itemPrice", "itemStock", "itemSold", "itemIsSku", "itemImgs", "itemSkuInfoDOs"}) {
            view.put(key, item.get(key));
        }
        JSONArray imgs = item.getJSONArray("itemImgs");
        view.put("itemMainImg", imgs == null || imgs.isEmpty() ? "" : imgs.getString(0));
        view.put("itemDiscountPrice", item.getString("itemPrice"));
        view.put("itemIsFx", item.getBooleanValue("itemIsFx"));
        view.put("itemPreviewAddr", "https://localhost/item/" + item.getString("itemId"));
        JSONArray cates = new JSONArray();
        for (JSONObject cate : goods.cates) {
            if (item.getJSONArray("cateIds").contains(cate.getLong("cateId"))) {
                JSONObject c = new JSONObject();
                c.put("cateId", cate.get("cateId"));
                c.put("cateName", cate.get("cateName"));
                cates.add(c);
            }
        }
        view.put("itemCates", cates);
        return view;
    }

    /** A category as the category calls send it: its place is its sortNum, itemNum counts its goods. */
    private static JSONObject cateView(Goods goods, JSONObject cate) {
        JSONObject view = new JSONObject(new LinkedHashMap<>(cate));
        long count = 0;
        for (JSONObject item : goods.items.values()) {
            if (item.getJSONArray("cateIds").contains(cate.getLong("cateId"))) count++;
        }
        view.put("itemNum", count);
        view.put("sortNum", goods.cates.indexOf(cate));
        return view;
    }
}
