package com.my.banana.bl.tts;

import com.google.gson.Gson;
import com.my.banana.MyApplication;
import com.my.banana.bl.bizinterface.model.AnchorCollectionBean;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.bizinterface.model.AnchorTypes;
import com.my.banana.bl.db.AnchorCollectionDb;
import com.my.banana.common.Constants;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The anchors and their types, read once from assets/anchors.json. Sample URLs there are paths on
 * the backend, so they are joined to API_HOST.
 */
public class AnchorManager {
    private static AnchorManager instance;
    private AnchorTypes anchorTypes;
    private final List<Anchor> anchors = new ArrayList<>();

    private static class AnchorData {
        AnchorTypes types;
        List<AnchorDetail> anchors;
    }

    public static synchronized AnchorManager instance() {
        if (instance == null) {
            instance = new AnchorManager();
        }
        return instance;
    }

    private synchronized void load() {
        if (anchorTypes != null) {
            return;
        }
        try (Reader reader = new InputStreamReader(MyApplication.getContext().getAssets().open("anchors.json"), StandardCharsets.UTF_8)) {
            AnchorData data = new Gson().fromJson(reader, AnchorData.class);
            for (AnchorDetail detail : data.anchors) {
                detail.getAnchor().setUrl(Constants.API_HOST + detail.getAnchor().getUrl());
                if (detail.getSample() != null) {
                    for (AnchorDetail.SampleBean sample : detail.getSample()) {
                        sample.setUrl(Constants.API_HOST + sample.getUrl());
                    }
                }
                anchors.add(new Anchor(detail));
            }
            anchorTypes = data.types;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Null when the anchor data can't be read. */
    public AnchorTypes getAnchorTypes() {
        load();
        return anchorTypes;
    }

    /** The anchors whose comma-separated type list holds this type, in file order. */
    public List<Anchor> getShowAnchors(String type) {
        load();
        List<Anchor> result = new ArrayList<>();
        for (Anchor anchor : anchors) {
            if (Arrays.asList(anchor.getDetail().getAnchor().getType().split(",")).contains(type)) {
                result.add(anchor);
            }
        }
        return result;
    }

    /** The collected anchors, in the order they were collected. */
    public List<Anchor> getAnchorCollectionsFromDbList() {
        load();
        List<Anchor> result = new ArrayList<>();
        for (AnchorCollectionBean bean : AnchorCollectionDb.getInstance().list()) {
            for (Anchor anchor : anchors) {
                if (anchor.getDetail().getAnchor().getId().equals(bean.getAnchorId())) {
                    result.add(anchor);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * {price, original price} in coins for a text of this length with this anchor, by each started
     * 100 characters; null for an unknown anchor.
     */
    public int[] getAnchorPriceById(String anchorId, int textLength) {
        load();
        for (Anchor anchor : anchors) {
            AnchorDetail.AnchorBean bean = anchor.getDetail().getAnchor();
            if (bean.getId().equals(anchorId)) {
                int units = (textLength + 99) / 100;
                return new int[]{units * bean.getPrice(), units * bean.getOriginalPrice()};
            }
        }
        return null;
    }
}
