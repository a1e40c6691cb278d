package com.example.naijawords.ui.shell

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation3.runtime.NavKey
import com.example.naijawords.network.SkinInfo
import kotlinx.coroutines.CoroutineScope

@Composable
fun MainShell(onNavigate: (NavKey) -> Unit, onLogout: () -> Unit) {}

fun equipSkinAction(scope: CoroutineScope, skin: String, info: MutableState<SkinInfo?>): () -> Unit = {}

fun buySkinAction(scope: CoroutineScope, skin: String, info: MutableState<SkinInfo?>, msg: MutableState<String?>): () -> Unit = {}
