<html><head><title>Connection</title></head><body><table>
<tr class="asNormal"><td>Downstream Power</td><td>2.8</td></tr>
<tr class="asNormal"><td>Upstream Power</td><td>44.0</td></tr>
<tr class="asNormal"><td>Downstream SNR</td><td>35.2</td></tr>
</table></body></html>
