/*
 * Server picker. onCreate registers a VpnListener, and when onServersLoaded fires it gives the
 * RecyclerView a linear layout and a new ServerAdapter. The adapter ignores the list passed to the
 * callback and reads VpnManager's servers list directly, both for the row count and for each row's
 * contents. Tapping a row closes the picker and hands the chosen server to the manager's
 * changeServer. The listener is removed again in onDestroy.
 */
package org.ralnetec.find.vpn.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.ralnetec.find.vpn.R;
import org.ralnetec.find.vpn.manager.VpnListener;
import org.ralnetec.find.vpn.manager.VpnManager;
import org.ralnetec.find.vpn.mod.VpnServer;
import org.ralnetec.find.vpn.util.CommonUtils;
import org.ralnetec.find.vpn.widget.NativeAdView;

public class EditActivity extends AppCompatActivity implements View.OnClickListener {
    NativeAdView ad1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        ad1 = findViewById(R.id.ad1);
        CommonUtils.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar),65);
        recyclerView = findViewById(R.id.recyclerView);
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        VpnManager.getInstance(this).registerListener(listener = new VpnListener() {
            @Override
            public void onServersLoaded(List<VpnServer> servers) {
                recyclerView.setLayoutManager(new LinearLayoutManager(EditActivity.this));
                recyclerView.setAdapter(new ServerAdapter());
            }
        });
    }



    RecyclerView recyclerView;
    View backBtn;
    VpnListener listener;


    @Override
    protected void onStart() {
        super.onStart();
        ad1.onActivityStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ad1.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here so the singleton manager does not keep a reference to this finished
        // activity.
        VpnManager.getInstance(this).unregisterListener(listener);
    }

    class ServerAdapter extends RecyclerView.Adapter<ServerViewHolder> {


        @NonNull
        @Override
        public ServerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent means the layout parameters on server_item's root are
            // not applied.
            return new ServerViewHolder(LayoutInflater.from(EditActivity.this).inflate(R.layout.server_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull ServerViewHolder holder, int position) {
            // The position indexes the same manager list that getItemCount measures, so binding
            // stays within range as long as that list does not shrink between the two calls.
            VpnServer server = VpnManager.getInstance(EditActivity.this).servers.get(position);
            holder.name.setText(server.getName());
            holder.image.setImageResource(CommonUtils.getServerImage(server.getCountryCode()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker closes before changeServer is called, so any follow-up such as a
                    // reconnect is left to other listeners of the manager.
                    finish();
                    VpnManager.getInstance(EditActivity.this).changeServer(server);
                }
            });
        }

        @Override
        public int getItemCount() {
            return VpnManager.getInstance(EditActivity.this).servers.size();
        }
    }

    class ServerViewHolder extends RecyclerView.ViewHolder{

        View itemView;
        ImageView image;
        TextView name;
        public ServerViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);

        }
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        }
    }
}
